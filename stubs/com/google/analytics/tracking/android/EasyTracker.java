package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves: nothing is contacted,
 * the hits sent to it are kept in memory, in order, for reading back.
 */
public class EasyTracker {

    private static EasyTracker instance;

    private final List<Map<String, String>> sent = new CopyOnWriteArrayList<Map<String, String>>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void send(Map<String, String> hit) {
        sent.add(new HashMap<String, String>(hit));
    }

    /**
     * The real EasyTracker has no getSent.
     */
    public List<Map<String, String>> getSent() {
        return sent;
    }
}
