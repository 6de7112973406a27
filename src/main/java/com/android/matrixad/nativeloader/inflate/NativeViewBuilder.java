/*
 * Inflates one of the bundled native ad layouts, adjusts its icon, title, body, media and
 * call-to-action views, and wraps them in a NativeAdViewHolder. inflateView applies each style
 * field only when it differs from its unset value, so the defaults leave the layout's XML values
 * in place. build calls inflateView and then collects the standard views by id. Sizes and margins
 * are stored in dp and converted with dpToPx, text sizes are applied in dip units, and color
 * fields hold color resource ids that resolveColor looks up.
 */
package com.android.matrixad.nativeloader.inflate;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.library.admatrix.R;
import com.android.matrixad.chain.nativead.NativeAdViewHolder;
import com.android.matrixad.ui.ShimmerLayout;
import com.android.matrixad.ui.nativead.MatrixMediaView;
import com.android.matrixad.ui.nativead.MatrixSponsoredView;

public class NativeViewBuilder {
    private final NativeLayoutType layoutType;
    private final Context context;

    /**
     * This flag controls the icon view, not the media view.
     */
    private boolean mediaVisible = true;
    /**
     * Icon margins are in dp, and null keeps the layout's margins.
     */
    private Rect mediaMargins;
    /**
     * Media view width and height are in dp, and 0 keeps the layout's value.
     */
    private int mediaWidth;
    private int mediaHeight;
    /**
     * Sets the icon's width and height in dp. The default -1 keeps the layout size, while 0 makes
     * the icon zero-sized because the check is >= 0.
     */
    private int mediaSize = -1;

    /**
     * Text sizes of 0 or less, including the default -1, are skipped.
     */
    private int titleTextSize = -1;
    /**
     * Holds a color resource id, not a color value, and 0 means unset.
     */
    private int titleTextColor;
    private Rect titleMargins;

    private int bodyTextSize = -1;
    private int bodyTextColor;
    private Rect bodyMargins;

    private int ctaTextSize = -1;
    private int ctaTextColor;
    /**
     * Holds a drawable resource id, applied only when greater than 0.
     */
    private int ctaBackgroundRes;
    private Rect ctaMargins;

    public NativeViewBuilder(Context context, NativeLayoutType layoutType) {
        this.context = context;
        this.layoutType = layoutType;
    }

    /**
     * Rounds to the nearest pixel. For example, 16 dp at density 2.75 gives 44.0 + 0.5, which
     * truncates to 44, and 15 dp at density 1.5 gives 22.5 + 0.5, which becomes 23.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    public static NativeViewBuilder create(Context context, NativeLayoutType layoutType) {
        return new NativeViewBuilder(context, layoutType);
    }

    /**
     * Callers pass only non-zero ids. The 0 branch returns 0, which as a color is fully
     * transparent.
     */
    private int resolveColor(int res) {
        if (res != 0) {
            return this.context.getResources().getColor(res);
        } else {
            return 0;
        }
    }

    /**
     * Each call inflates a new view tree, so one builder can produce several independent holders.
     */
    public NativeAdViewHolder build() {
        View nativeView = this.inflateView();
        NativeAdViewHolder.Builder builder = new NativeAdViewHolder.Builder(nativeView);
        builder.setIconView((MatrixMediaView) nativeView.findViewById(R.id.native_ad_icon));
        builder.setTitleView((TextView) nativeView.findViewById(R.id.native_ad_title));
        builder.setBodyView((TextView) nativeView.findViewById(R.id.native_ad_body));
        builder.setCtaView((Button) nativeView.findViewById(R.id.native_ad_call_to_action));
        builder.setMediaView((MatrixMediaView) nativeView.findViewById(R.id.native_ad_media));
        builder.setSponsoredView((MatrixSponsoredView) nativeView.findViewById(R.id.native_ad_sponsored));
        return builder.build();
    }

    public View inflateView() {
        // With no parent, the returned root has no layout parameters of its own until a caller
        // adds it somewhere.
        View nativeView = LayoutInflater.from(this.context).inflate(layoutType.layoutResId, null);
        View iconView = nativeView.findViewById(R.id.native_ad_icon);
        RelativeLayout.LayoutParams iconLayoutParams;
        if (iconView != null) {
            // The layouts must place the icon, title and body directly in a RelativeLayout,
            // otherwise these casts throw ClassCastException.
            iconLayoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            if (this.mediaSize >= 0) {
                iconLayoutParams.width = this.dpToPx(this.mediaSize);
                iconLayoutParams.height = this.dpToPx(this.mediaSize);
            }

            if (this.mediaMargins != null) {
                iconLayoutParams.setMargins(this.dpToPx(this.mediaMargins.left), this.dpToPx(this.mediaMargins.top), this.dpToPx(this.mediaMargins.right), this.dpToPx(this.mediaMargins.bottom));
            }

            // Visibility is set on every build, so an icon hidden in XML becomes visible unless
            // mediaVisible is false.
            iconView.setVisibility(this.mediaVisible ? View.VISIBLE : View.GONE);
            iconView.setLayoutParams(iconLayoutParams);
        }

        RelativeLayout.LayoutParams titleLayoutParams;
        TextView titleView = nativeView.findViewById(R.id.native_ad_title);
        if (titleView != null) {
            if (this.titleTextSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.titleTextSize);
            }

            if (this.titleTextColor != 0) {
                titleView.setTextColor(this.resolveColor(this.titleTextColor));
            }

            titleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            if (this.titleMargins != null) {
                titleLayoutParams.setMargins(this.dpToPx(this.titleMargins.left), this.dpToPx(this.titleMargins.top), this.dpToPx(this.titleMargins.right), this.dpToPx(this.titleMargins.bottom));
            }

            titleView.setLayoutParams(titleLayoutParams);
        }

        RelativeLayout.LayoutParams bodyLayoutParams;
        TextView bodyView = nativeView.findViewById(R.id.native_ad_body);
        if (bodyView != null) {
            if (this.bodyTextSize > 0) {
                bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.bodyTextSize);
            }

            if (this.bodyTextColor != 0) {
                bodyView.setTextColor(this.resolveColor(this.bodyTextColor));
            }

            bodyLayoutParams = (RelativeLayout.LayoutParams) bodyView.getLayoutParams();
            if (this.bodyMargins != null) {
                bodyLayoutParams.setMargins(this.dpToPx(this.bodyMargins.left), this.dpToPx(this.bodyMargins.top), this.dpToPx(this.bodyMargins.right), this.dpToPx(this.bodyMargins.bottom));
            }

            bodyView.setLayoutParams(bodyLayoutParams);
        }

        ViewGroup.LayoutParams imageLayoutParams;
        View imageView = nativeView.findViewById(R.id.native_ad_media);
        if (imageView != null) {
            // The media view uses plain ViewGroup parameters, so its parent may be any layout, and
            // width and height are overridden independently.
            imageLayoutParams = imageView.getLayoutParams();
            if (this.mediaWidth != 0) {
                imageLayoutParams.width = this.dpToPx(this.mediaWidth);
            }

            if (this.mediaHeight != 0) {
                imageLayoutParams.height = this.dpToPx(this.mediaHeight);
            }

            imageView.setLayoutParams(imageLayoutParams);
        }

        Button ctaView = nativeView.findViewById(R.id.native_ad_call_to_action);
        if (ctaView != null) {
            if (this.ctaTextSize > 0) {
                ctaView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.ctaTextSize);
            }

            if (this.ctaTextColor != 0) {
                ctaView.setTextColor(this.resolveColor(this.ctaTextColor));
            }

            if (this.ctaBackgroundRes > 0) {
                ctaView.setBackgroundResource(this.ctaBackgroundRes);
            }

            // CTA margins go to the ShimmerLayout wrapping the button, which must itself sit in a
            // RelativeLayout. A button without that wrapper ignores ctaMargins.
            if (ctaView.getParent() instanceof ShimmerLayout && this.ctaMargins != null) {
                ShimmerLayout footLayout = (ShimmerLayout) ctaView.getParent();
                RelativeLayout.LayoutParams footLayoutParams = (RelativeLayout.LayoutParams) footLayout.getLayoutParams();
                footLayoutParams.setMargins(this.dpToPx(this.ctaMargins.left), this.dpToPx(this.ctaMargins.top), this.dpToPx(this.ctaMargins.right), this.dpToPx(this.ctaMargins.bottom));
                footLayout.setLayoutParams(footLayoutParams);
            }
        }

        return nativeView;
    }
}
