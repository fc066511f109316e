package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK, which no registry serves: its crash service cannot be reached,
 * so start only records that it was called.
 */
public class Crashlytics {

    public static boolean started;

    public static void start(Context context) {
        started = true;
        Log.i("Crashlytics", "started for " + context.getPackageName());
    }
}
