/*
 * Adapts the Facebook Audience Network interstitial API to the shared listener. loadAd requires a
 * FAN unit, destroys any previous ad, creates a new one for the unit id and hands off to reloadAd.
 * reloadAd builds a listener and issues the load request on the held instance. The listener maps
 * display, dismissal, error, load, click and impression events to the shared callbacks, and a
 * dismissal with autoReload on loads the same instance again. isReady also rejects a loaded ad
 * that the SDK marks invalidated.
 */
package com.android.matrixad.interstitial.provider;

import android.app.Activity;
import android.content.Context;

import com.android.matrixad.interstitial.BaseInterstitialAd;
import com.android.matrixad.unit.AdType;
import com.android.matrixad.util.Logger;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FanInterstitial extends BaseInterstitialAd {

    private InterstitialAd interstitialAd;

    public FanInterstitial(Context context) {
        super(context);
    }

    private void reloadAd() {
        // If loadAd has not yet created an ad, this does nothing.
        if (interstitialAd == null) {
            return;
        }

        // The listener is attached through the load config, so each reload has to pass it again.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                if (listener != null) {
                    listener.onAdClosed();
                }
                if (autoReload) {
                    reloadAd();
                }
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                Logger.log("FANInterstitialAd load error = " + adError.getErrorMessage());
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                if (listener != null) {
                    listener.onAdImpression();
                }
            }
        };

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated();
    }

    @Override
    public void destroy() {
        Logger.log("FANInterstitialAd destroy()");
        // The SDK ad is destroyed but the field keeps it. The next loadAd destroys it again before
        // replacing it.
        listener = null;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void show(Activity activity) {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void loadAd() {
        if (adUnit.getType() != AdType.FAN) {
            throw new IllegalArgumentException("FANInterstitialAd need FAN InterstitialAd unit!!!");
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(context, adUnit.getId());
        reloadAd();
    }
}
