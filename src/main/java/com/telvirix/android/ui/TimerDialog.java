/*
 * Provides a stopwatch view whose start, stop and reset buttons drive one Chronometer, keeping the
 * public isRunning flag in step with each action. setOldTime lets a caller start timing from an
 * earlier base instead of from now.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import com.bridgeathletic.R;

public class TimerDialog extends LinearLayout
{
    public Chronometer mChronometer;
    public boolean isRunning;
    private Button button;
    private long oldTime;

    public TimerDialog(Context context)
    {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_timer, this, true);
        mChronometer = (Chronometer)findViewById(R.id.chronometer);

        // Start always sets the base to now, so it counts from zero rather than resuming where
        // stop left off.
        View.OnClickListener mStartListener = new View.OnClickListener() {
            public void onClick(View v) {
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.start();
                isRunning = true;
            }
        };

        // Stop freezes the display but leaves the base untouched.
        View.OnClickListener mStopListener = new View.OnClickListener() {
            public void onClick(View v) {
                mChronometer.stop();
                isRunning = false;
            }
        };

        // Reset moves the base to now and stops the chronometer.
        View.OnClickListener mResetListener = new View.OnClickListener() {
            public void onClick(View v) {
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.stop();
                isRunning = false;
            }
        };

        // The single button field is reused for all three lookups, so afterwards it refers to the
        // reset button.
        button = (Button)findViewById(R.id.start);
        button.setOnClickListener(mStartListener);

        button = (Button)findViewById(R.id.stop);
        button.setOnClickListener(mStopListener);

        button = (Button)findViewById(R.id.reset);
        button.setOnClickListener(mResetListener);

    }

    /**
     * The time is a Chronometer base on the SystemClock.elapsedRealtime scale: if elapsedRealtime
     * is 100000 and time is 40000, the display starts at 01:00. Zero or a negative value is stored
     * but leaves the chronometer and isRunning unchanged.
     */
    public void setOldTime(long time)
    {
        oldTime = time;
        if (time > 0)
        {
            mChronometer.setBase(oldTime);
            mChronometer.start();
            isRunning = true;
        }
    }
}
