/*
 * Lists the sports from the bundled sports.json asset as images. Tapping one stores its name as
 * the last selected sport, opens LoginActivity and closes this screen. The parsed array is shared
 * by the click listener and the adapter, and both index it by list position.
 */
package com.telvirix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.util.Utils;
import com.bridgeathletic.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectSportActivity extends BridgeActivity {
	
	/**
	 * Stays null when the asset does not parse as a JSON array.
	 */
	JSONArray sportArray;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_sport);

		ListView sportList = (ListView) findViewById(R.id.sport_list);

		String jsonStr = Utils.loadJSONFromAsset(this, "sports.json");
		try {
			this.sportArray = new JSONArray(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// After a parse failure neither adapter nor listener is set, so the list shows nothing.
		if (sportArray != null) {
			sportList.setAdapter(new SportAdapter());
			sportList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					try {
						String sportName = sportArray.getJSONObject(position)
								.getString("name");
						BridgeApplication.getApplication()
								.storeLastSelectedSport(sportName);
						Intent intent = new Intent(SelectSportActivity.this,
								LoginActivity.class);
						SelectSportActivity.this.startActivity(intent);
						// Finishing removes this screen from the back stack, so Back from the
						// login screen does not return here.
						SelectSportActivity.this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	class SportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sportArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Never used for data; the click listener reads the sport straight from sportArray by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a null row is inflated; a recycled row is reused as is and cast to ImageView
			// below, so sport_list_item must have an ImageView as its root.
			if (convertView == null) {
				convertView = ((LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.sport_list_item, parent, false);
			}

			// Stays 0 if the name can't be read, and getIdentifier also returns 0 when no drawable
			// matches. "Ice Hockey" looks up a drawable named "ice_hockey".
			int resId = 0;
			try {
				String sportName = sportArray.getJSONObject(position)
						.getString("name");
				resId = parent.getContext()
						.getResources()
						.getIdentifier(
								sportName.toLowerCase(Locale.US).replace(" ",
										"_"), "drawable",
								parent.getContext().getPackageName());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			((ImageView) convertView).setImageResource(resId);

			return convertView;
		}

	}

}
