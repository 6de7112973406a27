/*
 * Hosts a native ad inside a FrameLayout. Callers set ad units, a listener, a refresh interval and
 * a content layout, then call loadAds. loadAds builds a new NativeAdManager from those fields,
 * with a refresh condition tied to this view's visibility and a callback that stores each
 * delivered NativeViewFactory. The layout holder and the factory may arrive in either order,
 * because renderContent shows the ad only once both are present and rebuilds the child view
 * whenever either changes. Detaching from the window destroys the current manager.
 */
package com.android.matrixad.nativeloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.library.admatrix.R;
import com.android.matrixad.AdListener2;
import com.android.matrixad.chain.nativead.NativeAdViewHolder;
import com.android.matrixad.chain.nativead.NativeViewFactory;
import com.android.matrixad.chain.nativead.NativeViewFactoryCallback;
import com.android.matrixad.util.Logger;
import com.android.matrixad.nativeloader.network.UnifiedNativeAdLoader;
import com.android.matrixad.ui.nativead.MatrixMediaView;
import com.android.matrixad.ui.nativead.MatrixSponsoredView;
import com.android.matrixad.unit.AdUnit;
import com.android.matrixad.unit.AdUnitFactory;

import java.util.Collections;
import java.util.List;

public class NativeAdView extends FrameLayout {
    private List<AdUnit> adUnits;
    private AdListener2 adListener;
    private NativeViewFactory unifiedNativeAd;
    private NativeAdViewHolder nativeAdContent;
    private int refreshInterval;
    private NativeAdManager adManager;

    public NativeAdView(@NonNull Context context) {
        super(context);
    }

    /**
     * Clearing the old children first makes a new factory or holder replace the previous ad view
     * instead of stacking on it. While either one is missing, the view stays empty.
     */
    private void renderContent() {
        removeAllViews();
        if (this.unifiedNativeAd != null && this.nativeAdContent != null) {
            addView(this.unifiedNativeAd.createView(this.nativeAdContent));
        }
    }

    /**
     * Settings changed after this call reach the loaders only if loadAds is called again.
     */
    public void loadAds() {
        if (this.adUnits == null) {
            return;
        }

        // Every call builds a fresh manager from the current field values, destroying the previous
        // one.
        if (adManager != null) {
            adManager.destroy();
        }
        adManager = new NativeAdManager(getContext());
        adManager.setAdUnits(this.adUnits);
        adManager.setAdListener(adListener);
        adManager.setRefreshInterval(this.refreshInterval);
        // Refresh proceeds only while this view and its ancestors are visible and attached.
        // Otherwise the loader waits another interval.
        adManager.setRefreshCondition(new UnifiedNativeAdLoader.RefreshCondition() {
            @Override
            public boolean shouldRefresh() {
                Logger.log("UnifiedNativeAdsMatrixView reload = "
                        + (isShown() && getVisibility() == View.VISIBLE));
                return isShown() && getVisibility() == View.VISIBLE;
            }
        });
        adManager.setAdCallback(new NativeViewFactoryCallback() {
            @Override
            public void acceptFactory(NativeViewFactory factory) {
                NativeAdView.this.setUnifiedNativeAd(factory);
            }
        });

        adManager.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(adManager != null) {
            adManager.destroy();
        }
    }

    public void setAdListener(AdListener2 adListener) {
        this.adListener = adListener;
    }

    public void setAdUnit(AdUnit adUnit) {
        setAdUnits(Collections.singletonList(adUnit));
    }

    public void setAdUnits(List<AdUnit> adUnits) {
        this.adUnits = adUnits;
    }

    /**
     * AdUnitFactory parses the string into the unit list, and the string format is defined there.
     */
    public void setAdsUnits(String adUnits) {
        setAdUnits(AdUnitFactory.createAdUnits(adUnits));
    }

    public void setAutoRefreshInSecond(int second) {
        this.refreshInterval = second;
    }

    public void setNativeContentView(int layoutRes) {
        // The layout is inflated with this view as parent for layout parameters but is not
        // attached here. It shows up only through the factory's createView in renderContent.
        View root = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        setNativeContentView(root);
    }

    public void setNativeContentView(View view) {
        if (view == null) {
            return;
        }
        // A custom view must use these same ids and widget types, or the casts throw
        // ClassCastException.
        NativeAdViewHolder.Builder builder = new NativeAdViewHolder.Builder(view);
        builder.setIconView((MatrixMediaView) view.findViewById(R.id.native_ad_icon));
        builder.setTitleView((TextView) view.findViewById(R.id.native_ad_title));
        builder.setBodyView((TextView) view.findViewById(R.id.native_ad_body));
        builder.setCtaView((Button) view.findViewById(R.id.native_ad_call_to_action));
        builder.setMediaView((MatrixMediaView) view.findViewById(R.id.native_ad_media));
        builder.setSponsoredView((MatrixSponsoredView) view.findViewById(R.id.native_ad_sponsored));

        setNativeContentView(builder.build());
    }

    public void setNativeContentView(NativeAdViewHolder holder) {
        if (holder == null) {
            return;
        }
        this.nativeAdContent = holder;
        renderContent();
    }

    /**
     * The load callback calls this with each new ad, so every refresh swaps the displayed ad.
     */
    public void setUnifiedNativeAd(NativeViewFactory unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
        renderContent();
    }
}
