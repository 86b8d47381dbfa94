// Stand-in for AdMob's AdView (com.google.android.gms.ads.AdView): an empty view. a(c_2) = loadAd
// asks no network and, on the main looper, tells the listener set by then that the ad loaded
// (a() = onAdLoaded); it never reports a failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class i extends FrameLayout {

    private a_2 adListener;

    public i(Context context) {
        super(context);
    }

    public void setAdSize(d_2 adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(a_2 adListener) {
        this.adListener = adListener;
    }

    public void a(c_2 adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.a();
                }
            }
        });
    }
}
