// Stand-in for Google Analytics' GoogleAnalytics: getInstance, newTracker and dispatchLocalHits. Nothing is sent anywhere;
// the trackers it makes keep their hits in memory (see Tracker.sentHits).
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void dispatchLocalHits() {
        Log.i(Tracker.TAG, "dispatchLocalHits: " + Tracker.sentHits.size() + " hits recorded");
    }
}
