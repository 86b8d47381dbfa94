// Stand-in for Google Analytics' CampaignTrackingReceiver
// (com.google.android.gms.analytics.CampaignTrackingReceiver): logs the install referrer it receives.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class a_2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(h.TAG, "campaign referrer " + intent.getStringExtra("referrer"));
    }
}
