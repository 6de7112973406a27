// Stand-in for Google Mobile Ads (AdMob) MobileAds: the SDK's global settings, kept and unused.
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
