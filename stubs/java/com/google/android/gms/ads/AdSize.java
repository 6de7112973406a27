// Stand-in for Google Mobile Ads (AdMob) AdSize: a banner's size in dp.
package com.google.android.gms.ads;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
