/*
 * Groups the views of one native ad layout under a root view; the Builder fills the public fields
 * one setter at a time and build returns that same holder, so any view not set stays null.
 */
package com.android.matrixad.chain.nativead;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.matrixad.ui.nativead.MatrixMediaView;
import com.android.matrixad.ui.nativead.MatrixSponsoredView;

public final class NativeAdViewHolder {

    /**
     * Only the root is fixed at construction; the other views are mutable public fields.
     */
    public final View rootView;

    public MatrixMediaView mediaView;
    public MatrixMediaView iconView;
    public MatrixSponsoredView sponsoredView;
    public TextView titleView;
    public TextView bodyView;
    public Button   ctaView;

    /**
     * Private so holders are made only through the Builder.
     */
    private NativeAdViewHolder(View rootView) {
        this.rootView = rootView;
    }

    public static class Builder {
        private final NativeAdViewHolder holder;

        public Builder(View rootView) {
            holder = new NativeAdViewHolder(rootView);
        }

        public Builder setIconView(MatrixMediaView v) {
            holder.iconView = v;
            return this;
        }

        public Builder setMediaView(MatrixMediaView v) {
            holder.mediaView = v;
            return this;
        }

        public Builder setTitleView(TextView v) {
            holder.titleView = v;
            return this;
        }

        public Builder setBodyView(TextView v) {
            holder.bodyView = v;
            return this;
        }

        public Builder setCtaView(Button v) {
            holder.ctaView = v;
            return this;
        }

        public Builder setSponsoredView(MatrixSponsoredView v) {
            holder.sponsoredView = v;
            return this;
        }

        /**
         * Returns the holder itself, not a copy, so setters called after build still change it and
         * a second build returns the same instance.
         */
        public NativeAdViewHolder build() {
            return holder;
        }
    }
}
