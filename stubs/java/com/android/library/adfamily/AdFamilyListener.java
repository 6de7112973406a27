// Stand-in for the AdFamily house-ad service's AdFamilyListener: events of a full-screen house ad.
package com.android.library.adfamily;

public abstract class AdFamilyListener {

    public void onAdLoaded() {
    }

    public void onAdFailed() {
    }

    public void onAdShown() {
    }

    public void onAdStarted() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }
}
