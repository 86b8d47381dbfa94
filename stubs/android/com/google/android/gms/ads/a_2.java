// Stand-in for AdMob's AdListener (com.google.android.gms.ads.AdListener):
// a() = onAdLoaded, a(int) = onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class a_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }
}
