/*
 * Copies an AdMob unified native ad's headline, body, icon and call-to-action text into whichever
 * holder views exist, and sends call-to-action clicks to the ad. It returns the holder's root
 * view. The media view is left untouched here.
 */
package com.android.matrixad.mediation.nativeloader.ad;

import android.view.View;

import com.android.matrixad.chain.nativead.NativeAdViewHolder;
import com.android.matrixad.chain.nativead.NativeViewFactory;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Fills a native layout with an AdMob unified native ad. Views the layout lacks are skipped.
 */
public class AdMobAd implements NativeViewFactory {
    /**
     * The loaded ad that supplies every text, the icon and the click handling.
     */
    private final UnifiedNativeAd ad;

    public AdMobAd(UnifiedNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public View createView(NativeAdViewHolder holder) {
        if (holder.titleView != null) {
            holder.titleView.setText(ad.getHeadline());
        }
        if (holder.bodyView != null) {
            holder.bodyView.setText(ad.getBody());
        }
        if (holder.iconView != null) {
            holder.iconView.setImageDrawable(ad.getIcon());
        }
        if (holder.ctaView != null) {
            holder.ctaView.setText(ad.getCallToAction());
            // AdMob reports the click to the loader's listener.
            holder.ctaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.performClick();
                }
            });
        }
        // The returned root is the view the holder's fields point into, so the caller shows the
        // filled layout itself.
        return holder.rootView;
    }
}
