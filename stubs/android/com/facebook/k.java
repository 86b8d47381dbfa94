// Stand-in for Facebook's FacebookSdk (com.facebook.FacebookSdk): a(Context) = sdkInitialize.
// There is no Facebook app or server here; the call is logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class k {

    public static void a(Context context) {
        Log.i("FacebookSdk", "sdkInitialize");
    }
}
