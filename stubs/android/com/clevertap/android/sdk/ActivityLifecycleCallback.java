// Stand-in for CleverTap's ActivityLifecycleCallback: register. No session is tracked; the call is logged.
package com.clevertap.android.sdk;

import android.app.Application;
import android.util.Log;

public class ActivityLifecycleCallback {

    public static void register(Application application) {
        Log.i(CleverTapAPI.TAG, "ActivityLifecycleCallback.register");
    }
}
