/*
 * Fills a holder from one AdFamily house ad. Title, description and call-to-action text are set
 * directly. Icon and main image are passed to the content to load into the views. A call-to-action
 * click opens the ad through the content.
 */
package com.android.matrixad.mediation.nativeloader.ad;

import android.view.View;

import com.android.library.adfamily.loader.AdFamilyContent;
import com.android.matrixad.chain.nativead.NativeAdViewHolder;
import com.android.matrixad.chain.nativead.NativeViewFactory;

/**
 * Fills a native layout with one AdFamily house ad. Views the layout lacks are skipped.
 */
public class FamilyAd implements NativeViewFactory {
    private final AdFamilyContent content;

    public FamilyAd(AdFamilyContent content) {
        this.content = content;
    }

    @Override
    public View createView(NativeAdViewHolder holder) {
        if (holder.titleView != null) {
            holder.titleView.setText(content.getTitle());
        }
        if (holder.bodyView != null) {
            holder.bodyView.setText(content.getDescription());
        }
        if (holder.iconView != null) {
            // Unlike the other networks' factories, this one leaves the image loading to the
            // content.
            content.loadIcon(holder.iconView);
        }
        if (holder.mediaView != null) {
            content.loadImage(holder.mediaView);
        }
        if (holder.ctaView != null) {
            holder.ctaView.setText(content.getCallToAction());
            holder.ctaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the clicked view's context, which belongs to the screen showing the ad.
                    content.open(v.getContext());
                }
            });
        }
        // The returned root is the view the holder's fields point into, so the caller shows the
        // filled layout.
        return holder.rootView;
    }
}
