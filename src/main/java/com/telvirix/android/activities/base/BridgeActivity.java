/*
 * Serves as a base activity that records each lifecycle callback through Log.activity, tagged with
 * the concrete class and the callback's name. Each override calls super first, so the entry is
 * written after the framework has done its part of that step. The action bar's home item finishes
 * the activity; every other menu item is left to the superclass.
 */
package com.telvirix.android.activities.base;

import android.os.Bundle;
import android.view.MenuItem;

import com.telvirix.android.Log;

public class BridgeActivity extends RobospiceActivity {
	@Override
	protected void onStart() {
		super.onStart();
		// getClass() returns the runtime subclass, so each entry names the actual screen rather
		// than this base class.
		Log.activity(this, Log.ACTIVITY_LIFECYCLE, this.getClass().toString() + " : onStart", null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.activity(this, Log.ACTIVITY_LIFECYCLE, this.getClass().toString() + " : onStop", null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.activity(this, Log.ACTIVITY_LIFECYCLE, this.getClass().toString() + " : onCreate", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.activity(this, Log.ACTIVITY_LIFECYCLE, this.getClass().toString() + " : onDestroy", null);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.activity(this, Log.ACTIVITY_LIFECYCLE, this.getClass().toString() + " : onLowMemory", null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.activity(this, Log.ACTIVITY_LIFECYCLE, this.getClass().toString() + " : onPause", null);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Log.activity(this, Log.ACTIVITY_LIFECYCLE, this.getClass().toString() + " : onPostResume", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.activity(this, Log.ACTIVITY_LIFECYCLE, this.getClass().toString() + " : onResume", null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.activity(this, Log.ACTIVITY_LIFECYCLE, this.getClass().toString() + " : onSaveInstanceState", null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.activity(this, Log.ACTIVITY_LIFECYCLE, this.getClass().toString() + " : onRestoreInstanceState", null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.activity(this, Log.ACTIVITY_LIFECYCLE, this.getClass().toString() + " : onRestart", null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Home closes this activity and returns true to mark the item handled. Other items return
		// whatever the superclass decides.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
