// Stand-in for Google Mobile Ads (AdMob) UnifiedNativeAd: a placeholder headline, body, call to action and blue icon.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final AdListener adListener;

    public UnifiedNativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "AdMob native ad";
    }

    public String getBody() {
        return "A placeholder served by the AdMob stand-in.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Drawable getIcon() {
        return new ColorDrawable(0xFF1A73E8);
    }

    /**
     * Reports a click to the loader's listener.
     */
    public void performClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }
}
