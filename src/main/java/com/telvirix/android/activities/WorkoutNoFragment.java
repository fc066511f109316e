/*
 * Fills the screen for a date that has no workout. It offers a tap to open PerformanceLogActivity
 * only when that date is today and the organization config allows it; otherwise the prompt text is
 * made invisible. The date travels in the argument bundle under "viewingDate" and is read back
 * when the view is created.
 */
package com.telvirix.android.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.model.OrganizationConfigResponse;
import com.telvirix.android.model.Athlete;
import com.bridgeathletic.R;

import org.joda.time.LocalDate;

public class WorkoutNoFragment extends Fragment {

	LocalDate viewingDate;
	
	/**
	 * Needed by the framework to recreate the fragment; the date then comes back from the
	 * arguments.
	 */
	public WorkoutNoFragment() {
	}

	public WorkoutNoFragment(LocalDate date) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("viewingDate", date);
		setArguments(arguments);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments must have been set by the date constructor, or by the framework restoring
		// them, before this runs.
		viewingDate = (LocalDate) getArguments().getSerializable("viewingDate");
		View fragmentMainView = inflater.inflate(
				R.layout.fragment_noworkout, container, false);
		
		boolean isShowPerformanceLog = false;
		LocalDate today = new LocalDate();
		// compareTo returning 0 means the viewing date is the same calendar day as today; any
		// other date hides the log prompt.
		if (today.compareTo(viewingDate) == 0) {
			isShowPerformanceLog = true;

			Athlete athlete = BridgeApplication.getApplication().getAthlete();
			if (athlete != null) {
				OrganizationConfigResponse organizationConfigResponse = BridgeApplication.getApplication().getOrganizationConfigResponse();
				// The config can only turn the log off when its organization id matches the
				// athlete's, ignoring case. With no athlete, the log stays shown.
				if (organizationConfigResponse.config.organizationId.equalsIgnoreCase(athlete.organizationId)) {
					if (!organizationConfigResponse.config.showPerformanceLog)
						isShowPerformanceLog = false;
				}
			}
		}
		
		if (isShowPerformanceLog) {
			View v = fragmentMainView.findViewById(R.id.vg_update_performance_log);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), PerformanceLogActivity.class);
					startActivity(intent);
				}
			});
		} else {
			View tview = fragmentMainView.findViewById(R.id.txt_noWorkouts_update_performance_log);
			// INVISIBLE keeps the text's space in the layout, unlike GONE.
			tview.setVisibility(View.INVISIBLE);
		}
		
		return fragmentMainView;
	}
	
}
