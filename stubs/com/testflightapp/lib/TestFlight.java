package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the TestFlight SDK, which no registry serves: its beta service cannot be reached,
 * so takeOff only records the token it was started with.
 */
public class TestFlight {

    public static String appToken;

    public static void takeOff(Application application, String token) {
        appToken = token;
        Log.i("TestFlight", "took off for " + application.getPackageName());
    }
}
