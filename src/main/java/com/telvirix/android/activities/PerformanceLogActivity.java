/*
 * Shows the performance log screen with an up button in the action bar and places one
 * PerformanceLogFragment in its container.
 */
package com.telvirix.android.activities;

import android.os.Bundle;

import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.fragments.PerformanceLogFragment;
import com.bridgeathletic.R;

/**
 * Hosts today's PerformanceLogFragment; with no complete listener set, the fragment's
 * completion finishes this screen.
 */
public class PerformanceLogActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_log);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a first start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would place a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.performanceLogContainer, new PerformanceLogFragment()).commit();
        }
    }
}
