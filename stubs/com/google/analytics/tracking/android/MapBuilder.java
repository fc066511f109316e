package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder, which no registry serves: builds the field map of
 * an event hit for EasyTracker.send. Null fields are left out.
 */
public class MapBuilder {

    private final Map<String, String> fields = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        // The real MapBuilder uses the keys &t, &ec, &ea, &el and &ev instead.
        builder.put("type", "event");
        builder.put("category", category);
        builder.put("action", action);
        builder.put("label", label);
        builder.put("value", value == null ? null : value.toString());
        return builder;
    }

    private void put(String key, String value) {
        if (value != null)
            fields.put(key, value);
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
