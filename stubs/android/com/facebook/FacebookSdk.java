// Stand-in for Facebook's FacebookSdk: sdkInitialize.
// There is no Facebook app or server here; the call is logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize");
    }
}
