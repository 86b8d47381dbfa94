// Stand-in for AdMob's AdRequest (com.google.android.gms.ads.AdRequest);
// c_2.a = AdRequest.Builder, a() = build.
package com.google.android.gms.ads;

public class c_2 {

    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
