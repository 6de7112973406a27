/*
 * Wraps a loaded AppOpenAd from the Google Mobile Ads SDK as a chain provider. show forwards the
 * SDK's full-screen events to the ChainCallback as onShown, onFailed and onDismissed. A null ad
 * fails at once. The ad is single-use: once the SDK reports it shown, isReady returns false.
 */
package com.android.matrixad.appopen2;

import android.app.Activity;

import com.android.matrixad.chain.core.ChainAdProvider;
import com.android.matrixad.chain.api.core.ChainCallback;
import com.android.matrixad.util.Logger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AdMobAppOpenAd implements ChainAdProvider {

    private final AppOpenAd ad;
    /**
     * Set from the SDK's shown callback and stays true for the lifetime of this wrapper.
     */
    private boolean shown = false;

    public AdMobAppOpenAd(AppOpenAd ad) {
        this.ad = ad;
    }

    @Override
    public void show(Activity activity, ChainCallback callback) {
        if (ad != null) {
            ad.show(activity, new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Every forwarded event checks the callback, so show works with a null
                    // callback and simply reports nothing.
                    if (callback != null) {
                        callback.onDismissed();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Logger.log("AdMobAppOpenAd onAdFailedToShowFullScreenContent error = " + adError.toString());
                    if (callback != null) {
                        callback.onFailed();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    shown = true;
                    if (callback != null) {
                        callback.onShown();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    @Override
    public boolean isReady() {
        // Returns false both when no ad was supplied and after the ad has been displayed once.
        return ad != null && !shown;
    }

}
