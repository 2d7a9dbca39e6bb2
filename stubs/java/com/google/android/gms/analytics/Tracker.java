/*
 * Stand-in for a Google Analytics tracker: logs each hit it is sent instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final Map<String, String> fields = new TreeMap<String, String>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(fields);
        hit.putAll(params);
        // Every hit is logged as screenview, whatever its &t field says.
        Log.i("Analytics", "screenview " + hit.get("&cd") + " " + hit);
    }
}
