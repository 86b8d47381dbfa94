// Stand-in for CleverTap's InstallReferrerBroadcastReceiver: every intent it receives is kept in
// receivedIntents (for tests to read) and its referrer is written to the log.
package com.clevertap.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InstallReferrerBroadcastReceiver extends BroadcastReceiver {

    public static final List<Intent> receivedIntents = new CopyOnWriteArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        receivedIntents.add(intent);
        Log.i(CleverTapAPI.TAG, "install referrer " + intent.getStringExtra("referrer"));
    }
}
