/*
 * Base activity whose subclasses share spiceManager. It is started in onStart and asked to stop in
 * onStop, so requests run between those two callbacks.
 */
package com.telvirix.android.activities.base;

import android.app.Activity;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

/**
 * Activity with a SpiceManager that runs while the activity is started.
 */
public class RobospiceActivity extends Activity {

    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    protected void onStart() {
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }
}
