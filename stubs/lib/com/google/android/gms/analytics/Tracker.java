// Stand-in for the Google Analytics tracker: adds the current screen to each hit, logs it, sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    public Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> full = new HashMap<String, String>(hit);
        if (screenName != null) full.put("screen", screenName);
        Log.d("Tracker", trackingId + " hit (not sent): " + full);
    }
}
