// Stand-in for Firebase Analytics' FirebaseAnalytics: getInstance. The app sends it nothing else; creating it is logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
            Log.i("FirebaseAnalytics", "getInstance");
        }
        return instance;
    }
}
