package com.android.matrixad.mediation.nativeloader.ad;

import android.view.View;

import com.android.matrixad.chain.nativead.NativeAdViewHolder;
import com.android.matrixad.chain.nativead.NativeViewFactory;
import com.facebook.ads.NativeAd;

/**
 * Fills a native layout with an Audience Network native ad. Views the layout lacks are skipped.
 */
public class FanAd implements NativeViewFactory {
    private final NativeAd ad;

    public FanAd(NativeAd ad) {
        this.ad = ad;
    }

    @Override
    public View createView(NativeAdViewHolder holder) {
        if (holder.titleView != null) {
            holder.titleView.setText(ad.getAdHeadline());
        }
        if (holder.bodyView != null) {
            holder.bodyView.setText(ad.getAdBodyText());
        }
        if (holder.iconView != null) {
            holder.iconView.setImageDrawable(ad.getAdIcon());
        }
        if (holder.ctaView != null) {
            holder.ctaView.setText(ad.getAdCallToAction());
            // Audience Network takes the clicks on the registered view.
            ad.registerViewForInteraction(holder.ctaView);
        }
        return holder.rootView;
    }
}
