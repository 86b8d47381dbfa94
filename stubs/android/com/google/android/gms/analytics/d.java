// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics.GoogleAnalytics):
// a(Context) = getInstance, a(int) = newTracker, i() = dispatchLocalHits. Nothing is sent anywhere;
// the trackers it makes keep their hits in memory (see h.sentHits).
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class d {

    private static d instance;

    public static synchronized d a(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    public h a(int configResId) {
        return new h();
    }

    public void i() {
        Log.i(h.TAG, "dispatchLocalHits: " + h.sentHits.size() + " hits recorded");
    }
}
