/*
 * Adapts the AdMob interstitial API to the shared listener. loadAd clears any held ad and requests
 * a new one, and the load callback stores the result; isReady is just whether an ad is stored.
 * show installs a full-screen callback before showing, and the shown event clears the stored ad,
 * so isReady turns false after a show. A dismissal and a show with nothing loaded both report
 * onAdClosed and, when autoReload is on, start a fresh load.
 */
package com.android.matrixad.interstitial.provider;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.matrixad.interstitial.BaseInterstitialAd;
import com.android.matrixad.unit.AdType;
import com.android.matrixad.util.Logger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobInterstitial extends BaseInterstitialAd {

    private InterstitialAd interstitialAd;

    public AdMobInterstitial(Context context) {
        super(context);
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null;
    }

    @Override
    public void destroy() {
        Logger.log("AdMobInterstitialAd destroy()");
        listener = null;
        // Dropping the ad makes isReady false. Because the callbacks check the listener for null,
        // events that arrive after destroy are not forwarded.
        interstitialAd = null;
    }

    @Override
    public void show(Activity activity) {
        if (isReady()) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when the ad is dismissed.
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    if (autoReload) {
                        loadAd();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when the ad failed to show.
                    if (listener != null) {
                        // A failed show reports a close but leaves the ad stored and does not
                        // reload, so isReady stays true.
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when the ad is showed.
                    interstitialAd = null;
                    if (listener != null) {
                        listener.onAdShown();
                    }
                }

            });
            interstitialAd.show(activity);
        } else {
            // With no ad loaded, the listener still receives onAdClosed, the same event a
            // dismissal produces, and autoReload triggers a new load.
            if (listener != null) {
                listener.onAdClosed();
            }
            if (autoReload) {
                loadAd();
            }
        }

    }

    @Override
    public void loadAd() {
        // A unit of any other type is rejected with IllegalArgumentException. adUnit must already
        // be set, or this line fails on null.
        if (adUnit.getType() != AdType.AD_MOB) {
            throw new IllegalArgumentException("AdMobInterstitialAd need AdMob InterstitialAd unit!!!");
        } else {
            // Clearing the ad first keeps isReady false while the request is in flight.
            interstitialAd = null;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, adUnit.getId(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError error) {
                    interstitialAd = null;
                    Logger.log("AdMobInterstitialAd error = " + error.getMessage());
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    interstitialAd = ad;
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            });
        }

    }
}
