// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics.FirebaseAnalytics):
// a(Context) = getInstance. The app sends it nothing else; creating it is logged.
package com.google.firebase.a;

import android.content.Context;
import android.util.Log;

public class a {

    private static a instance;

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a();
            Log.i("FirebaseAnalytics", "getInstance");
        }
        return instance;
    }
}
