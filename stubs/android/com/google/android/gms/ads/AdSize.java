// Stand-in for AdMob's AdSize: AdSize(width, height).
package com.google.android.gms.ads;

public class AdSize {

    public AdSize(int width, int height) {
    }
}
