/*
 * Loads one Audience Network native ad (com.facebook.ads) for a FAN unit and hands that NativeAd,
 * wrapped as FanAd, to the view callback. The SDK listener relays errors, loads, clicks and
 * impressions to the base class's internal listener, which drives the refresh timer.
 */
package com.android.matrixad.nativeloader.network;

import android.content.Context;

import com.android.matrixad.util.Logger;
import com.android.matrixad.mediation.nativeloader.ad.FanAd;
import com.android.matrixad.unit.AdType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

public class FanNativeAdLoader extends UnifiedNativeAdLoader {
    public FanNativeAdLoader(Context context) {
        super(context);
    }



    @Override
    public void loadAd() {
        // Any other unit type throws IllegalArgumentException before a request is made.
        if(adUnit.getType() != AdType.FAN) {
            throw new IllegalArgumentException("FANUnifiedNativeAdLoader need FAN Native Loader unit!!!");
        }
        // A new NativeAd is created on every call. The listener wraps this instance, not the Ad
        // argument it receives.
        NativeAd nativeAd = new NativeAd(context, this.adUnit.getId());
        NativeAdListener loaderListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Media download only logs, and success is signalled by onAdLoaded.
                Logger.log("FANUnifiedNativeAdLoader onMediaDownloaded()");
            }

            @Override
            public void onError(Ad ad, final AdError error) {
                Logger.log("FANUnifiedNativeAdLoader error code = " + error.getErrorCode() + " , message = " + error.getErrorMessage());
                if (internalListener != null) internalListener.onAdFailedToLoad();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (adCallback != null) adCallback.acceptFactory(new FanAd(nativeAd));
                if (internalListener != null) internalListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (internalListener != null) internalListener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (internalListener != null) internalListener.onLoggingImpression();
            }
        };
        // The listener is attached through the load config rather than through a setter on the ad.
        NativeAdBase.NativeLoadAdConfig config = nativeAd.buildLoadAdConfig().withAdListener(loaderListener).build();
        nativeAd.loadAd(config);
    }
}
