// Stand-in for the Mintegral SDK's start-up: takes the app id and key, which the stand-in does not need.
package com.mintegral.msdk.out;

import android.content.Context;

public class MIntegralSDK {
    private static String appId;
    private static String appKey;

    public static void init(Context context, String appId, String appKey) {
        MIntegralSDK.appId = appId;
        MIntegralSDK.appKey = appKey;
    }
}
