// Stand-in for Google Analytics' Tracker: send, setScreenName and enableAutoActivityTracking.
// Every hit sent is kept in sentHits (for tests to read) and written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

    static final String TAG = "GoogleAnalytics";

    /** Every hit sent by any tracker, in order, with the tracker's screen name under "&cd". */
    public static final List<Map<String, String>> sentHits = new CopyOnWriteArrayList<>();

    private String screenName;

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", screenName);
        }
        sentHits.add(hit);
        Log.i(TAG, "send " + hit);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }
}
