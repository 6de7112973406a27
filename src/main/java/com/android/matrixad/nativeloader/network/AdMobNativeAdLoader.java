/*
 * Loads one Google Mobile Ads unified native ad for an AD_MOB unit and passes it to the view
 * callback wrapped as AdMobAd. Load results and clicks go to the base class's internal listener,
 * which relays them and schedules the next refresh.
 */
package com.android.matrixad.nativeloader.network;

import android.content.Context;

import com.android.matrixad.util.Logger;
import com.android.matrixad.mediation.nativeloader.ad.AdMobAd;
import com.android.matrixad.unit.AdType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdMobNativeAdLoader extends UnifiedNativeAdLoader {
    public AdMobNativeAdLoader(Context context) {
        super(context);
    }



    @Override
    public void loadAd() {
        // A unit of another type is rejected with IllegalArgumentException instead of being
        // loaded.
        if(adUnit.getType() != AdType.AD_MOB) {
            throw new IllegalArgumentException("AdMobNativeAdLoader need AdMob Native Loader unit!!!");
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, adUnit.getId());
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The callback receives the ad before the listener is told it loaded.
                if (adCallback != null) {
                    adCallback.acceptFactory(new AdMobAd(unifiedNativeAd));
                }
                // The null checks cover callbacks that arrive after destroy, which clears
                // internalListener.
                if (internalListener != null) internalListener.onAdLoaded();
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Logger.log("AdMobUnifiedNativeAdLoader error = " + loadAdError.toString());
                if (internalListener != null) internalListener.onAdFailedToLoad();
            }
            @Override
            public void onAdClicked() {
                if (internalListener != null) internalListener.onAdClicked();
            }
        });
        AdLoader adLoader = builder.build();
        // A new AdLoader and request are built on every call, including each refresh.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

}
