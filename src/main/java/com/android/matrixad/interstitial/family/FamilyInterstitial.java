/*
 * Wraps an AdFamilyInterstitialAd behind the AppWallAd contract. loadAd creates a new ad, applies
 * the inherited adConfig colour and text when they are present, wires the listener and starts
 * loading. show displays the ad only once isAvailable reports it loaded. destroy runs the
 * superclass teardown and then detaches the listener.
 */
package com.android.matrixad.interstitial.family;

import android.content.Context;
import android.widget.Toast;

import com.android.library.adfamily.AdFamilyListener;
import com.android.library.adfamily.interstitial.AdFamilyInterstitialAd;
import com.android.matrixad.appwall.AppWallAd;

public class FamilyInterstitial extends AppWallAd {

    private AdFamilyInterstitialAd familyAd;

    public FamilyInterstitial(Context context) {
        super(context);
    }

    private void bindListener() {
        if (familyAd != null) {
            // Maps the family callbacks onto AdListener2: onAdFailed is reported as
            // onAdFailedToLoad and onAdShown as onAdOpened.
            familyAd.setAdListener(new AdFamilyListener() {
                @Override
                public void onAdClicked() {
                    if (adListener != null)
                        adListener.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    if (adListener != null)
                        adListener.onAdClosed();
                }

                @Override
                public void onAdFailed() {
                    if (adListener != null)
                        adListener.onAdFailedToLoad();
                }

                @Override
                public void onAdLeftApplication() {
                    if (adListener != null)
                        adListener.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    if (adListener != null)
                        adListener.onAdLoaded();
                }

                @Override
                public void onAdShown() {
                    if (adListener != null)
                        adListener.onAdOpened();
                }
            });
        }
    }

    @Override
    public boolean isAvailable() {
        // False before loadAd has run and until the current ad reports itself loaded.
        return familyAd != null && familyAd.isLoaded();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (familyAd != null)
            familyAd.setAdListener(null);
    }

    @Override
    public void show() {
        if (isAvailable()) {
            familyAd.show();
        } else {
            // When nothing is loaded, the user sees a long toast instead of an ad.
            Toast.makeText(context, "Please try again!!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void loadAd() {
        familyAd = new AdFamilyInterstitialAd(context);
        if (adConfig.hasColor())
            familyAd.setPrimaryConfig(adConfig.getColor(context));
        if (adConfig.hasText())
            familyAd.setSecondaryConfig(adConfig.getText(context));
        // The listener is bound before loadAd so that the result of this load reaches the host
        // listener.
        bindListener();

        familyAd.loadAd();

    }
}
