/*
 * Fills a holder from one Mintegral campaign: the app name goes in the title, the description in
 * the body, the campaign's icon drawable in the icon view, and the call-to-action text in its
 * view. The media view is not filled. The handler is kept only so the call-to-action view can be
 * registered with it.
 */
package com.android.matrixad.mediation.nativeloader.ad;

import android.view.View;

import com.android.matrixad.chain.nativead.NativeAdViewHolder;
import com.android.matrixad.chain.nativead.NativeViewFactory;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.MtgNativeHandler;

/**
 * Fills a native layout with a Mintegral campaign. Views the layout lacks are skipped.
 */
public class MintegralAd implements NativeViewFactory {
    /**
     * Used only to register the call-to-action view for the campaign.
     */
    private final MtgNativeHandler handler;
    /**
     * Supplies every text and the icon shown.
     */
    private final Campaign campaign;

    public MintegralAd(MtgNativeHandler handler, Campaign campaign) {
        this.handler = handler;
        this.campaign = campaign;
    }

    @Override
    public View createView(NativeAdViewHolder holder) {
        if (holder.titleView != null) {
            holder.titleView.setText(campaign.getAppName());
        }
        if (holder.bodyView != null) {
            holder.bodyView.setText(campaign.getAppDesc());
        }
        if (holder.iconView != null) {
            holder.iconView.setImageDrawable(campaign.getIconDrawable());
        }
        if (holder.ctaView != null) {
            holder.ctaView.setText(campaign.getAdCall());
            // The handler that loaded the campaign takes its clicks.
            handler.registerView(holder.ctaView, campaign);
        }
        return holder.rootView;
    }
}
