package com.android.matrixad;

import android.content.Context;

import com.mintegral.msdk.out.MIntegralSDK;

/**
 * Entry point of the ad library: holds the application context the ad sizes are measured with and
 * starts the networks that need keys.
 */
public class MatrixAd {
    private static Context context;

    /**
     * Call once from Application.onCreate, before any ad is built.
     */
    public static void init(Context context) {
        MatrixAd.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Starts Mintegral with the app's id and key. init must have run first.
     */
    public static void setMintegralKeys(String appId, String appKey) {
        MIntegralSDK.init(context, appId, appKey);
    }
}
