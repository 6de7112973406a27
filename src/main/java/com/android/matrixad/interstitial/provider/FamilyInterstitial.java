/*
 * Wraps the library's AdFamily interstitial and forwards each of its events to the shared
 * listener. Every loadAd builds a new library ad after detaching the listener from the previous
 * one, so only the newest instance reports; reloadAd reuses whichever instance is held. Readiness
 * comes from the library ad's isLoaded, and show does nothing when the ad is not ready.
 */
package com.android.matrixad.interstitial.provider;

import android.app.Activity;
import android.content.Context;

import com.android.library.adfamily.AdFamilyListener;
import com.android.library.adfamily.interstitial.AdFamilyInterstitialAd;
import com.android.matrixad.interstitial.BaseInterstitialAd;
import com.android.matrixad.unit.AdType;
import com.android.matrixad.util.Logger;

public class FamilyInterstitial extends BaseInterstitialAd {

    private AdFamilyInterstitialAd adFamilyAd;

    public FamilyInterstitial(Context context) {
        super(context);
    }

    private void reloadAd() {
        if (adFamilyAd != null) {
            adFamilyAd.loadAd();
        }
    }

    @Override
    public boolean isReady() {
        return adFamilyAd != null && adFamilyAd.isLoaded();
    }

    @Override
    public void destroy() {
        Logger.log("FamilyInterstitialAd destroy()");
        listener = null;
        if (adFamilyAd != null) {
            // Detaches the library callbacks but keeps the instance, so no later event reaches
            // this wrapper.
            adFamilyAd.setAdListener(null);
        }
    }

    @Override
    public void show(Activity activity) {
        if (isReady()) {
            adFamilyAd.show();
        }
    }

    @Override
    public void loadAd() {
        // A mismatched unit type is only logged here, not rejected.
        if (adUnit.getType() != AdType.FAMILY) {
            Logger.log("FamilyInterstitialAd need Family InterstitialAd unit!!!");
        }
        if (adFamilyAd != null) {
            adFamilyAd.setAdListener(null);
        }
        adFamilyAd = new AdFamilyInterstitialAd(context);
        // Reloading inside the library is turned off, so reloads happen only through this class's
        // autoReload check in onAdClosed.
        adFamilyAd.setAutoReload(false);
        adFamilyAd.setAdListener(new AdFamilyListener() {
            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
                // Reuses the same library instance instead of building a new one as loadAd does.
                if (autoReload) {
                    reloadAd();
                }
            }

            @Override
            public void onAdFailed() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdStarted() {
                if (listener != null) {
                    listener.onAdStarted();
                }
            }

            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdShown() {
                if (listener != null) {
                    listener.onAdShown();
                }
            }
        });
        // The first load starts only after the listener is attached, so early load events are not
        // lost.
        reloadAd();
    }
}
