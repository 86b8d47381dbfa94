// Stand-in for CleverTap's ActivityLifecycleCallback (com.clevertap.android.sdk.ActivityLifecycleCallback):
// a(Application) = register. No session is tracked; the call is logged.
package com.clevertap.android.sdk;

import android.app.Application;
import android.util.Log;

public class a_2 {

    public static void a(Application application) {
        Log.i(c.TAG, "ActivityLifecycleCallback.register");
    }
}
