// Stand-in for AdMob's AdSize (com.google.android.gms.ads.AdSize): AdSize(width, height).
package com.google.android.gms.ads;

public class d_2 {

    public d_2(int width, int height) {
    }
}
