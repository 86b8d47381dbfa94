// Stand-in for App Indexing's AppIndex (com.google.android.gms.appindexing.AppIndex):
// a_4 = AppIndex.API, c = AppIndex.AppIndexApi with a = start, b = end. Nothing is indexed;
// each call is logged.
package com.google.android.gms.a;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class b {

    public static final Api<Void> a_4 = new Api<Void>("AppIndex.API");

    public static final AppIndexApi c = new AppIndexApi();

    public static final class AppIndexApi {
        public void a(GoogleApiClient client, a action) {
            Log.i("AppIndex", "start " + action);
        }

        public void b(GoogleApiClient client, a action) {
            Log.i("AppIndex", "end " + action);
        }
    }
}
