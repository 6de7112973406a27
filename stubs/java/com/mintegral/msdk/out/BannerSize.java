// Stand-in for Mintegral BannerSize: a banner's size in dp, set by the developer.
package com.mintegral.msdk.out;

public class BannerSize {
    public static final int DEV_SET_TYPE = 5;

    private final int type;
    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
