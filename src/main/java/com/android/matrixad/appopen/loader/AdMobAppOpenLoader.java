/*
 * Loads one AdMob app-open ad for the configured unit id. On success the ad is wrapped and handed
 * to the chain callback before the listener hears onAdLoaded; on failure only the listener is
 * told. destroy clears both targets, and since both are null-checked when a result arrives, a load
 * that finishes after destroy reaches nobody.
 */
package com.android.matrixad.appopen.loader;

import android.content.Context;

import com.android.matrixad.appopen2.AdMobAppOpenAd;
import com.android.matrixad.util.Logger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdMobAppOpenLoader extends AppOpenLoader {

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public AdMobAppOpenLoader(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        Logger.log("AdMobAppOpenAdLoader destroy()");
        adListener = null;
        callback = null;
    }

    @Override
    public void loadAd() {
        Logger.log("AdMobAdOpenLoader start load = " + adUnit.getId());
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                Logger.log("AdMobAdOpenLoader onAppOpenAdFailedToLoad error = " + loadAdError.toString());
                if (adListener != null) {
                    adListener.onAdFailed();
                }
            }

            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                Logger.log("AdMobAdOpenLoader onAppOpenAdLoaded = " + ad.getAdUnitId());
                if (callback != null) {
                    // The provider is set before onAdLoaded fires, so a listener reacting to the
                    // event can already find the loaded ad through the chain.
                    callback.setProvider(new AdMobAppOpenAd(ad));
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        };
        // The application context is passed so the SDK is not handed a possibly short-lived
        // activity context while the load is pending.
        AppOpenAd.load(
                context.getApplicationContext(),
                adUnit.getId(),
                new AdRequest.Builder().build(),
                adCount,
                loadCallback);
    }

}
