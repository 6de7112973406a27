package com.android.matrixad;

/**
 * Events of one ad or of a whole chain of ads. Every method does nothing until overridden, except
 * that some pass on to their plainer form, so a listener can override whichever name it uses:
 * a chain's onAdFailed goes on to onAdFailedToLoad and that to onAdHidden, onAdLoaded goes on to
 * onAdShown, and onLoggingImpression to onAdImpression.
 */
public abstract class AdListener2 {

    public void onAdLoaded() {
        onAdShown();
    }

    public void onAdFailed() {
        onAdFailedToLoad();
    }

    public void onAdFailedToLoad() {
        onAdHidden();
    }

    public void onAdShown() {
    }

    public void onAdHidden() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onLoggingImpression() {
        onAdImpression();
    }

    public void onAdLeftApplication() {
    }

    public void onAdStarted() {
    }

    public void onAdCompleted() {
    }
}
