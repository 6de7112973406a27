/*
 * Sets up ad services when the app process starts: it resets the shared ad configuration, starts
 * the Mintegral SDK with keys read from it, creates app-open ad handling, and registers test
 * devices for AdMob and Facebook.
 */
package com.quasavia.voicerecording;

import android.app.Application;

import com.android.matrixad.MatrixAd;
import com.quasavia.voicerecording.copy.AdConfig;
import com.quasavia.voicerecording.appopen.AppOpenManager;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Reset comes before the Mintegral key lookups below, which read through AdConfig.
        AdConfig.resetInstance();

        // Init Mintegral
        MatrixAd.init(this);
        MatrixAd.setMintegralKeys(AdConfig.getRemoteValue(AdConfig.mintegralAppIdKey), AdConfig.getRemoteValue(AdConfig.mintegralAppKeyKey));

        // Ad Open
        new AppOpenManager(this);

        // AdMob serves test ads to the listed device IDs.
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTestDeviceIds(Arrays.asList("B7905B93D73F690D6F3189DA4EDDF84A"));
        RequestConfiguration configuration = builder.build();
        MobileAds.setRequestConfiguration(configuration);

        AdSettings.addTestDevice("2dbcf880-04b5-4896-8498-76d1dcb1ab99");
    }
}
