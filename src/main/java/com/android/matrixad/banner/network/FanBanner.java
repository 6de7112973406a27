/*
 * Adapts the Facebook Audience Network AdView. setAdSize maps the requested AdSize2 to one of
 * three heights the SDK offers, createAdSize turns that height into an SDK AdSize, and loadAd
 * builds the AdView with the unit id and forwards SDK events to the host listener. The stored
 * width is always -1.
 */
package com.android.matrixad.banner.network;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.matrixad.banner.BannerAd;
import com.android.matrixad.chain.size.AdSize2;
import com.android.matrixad.unit.AdType;
import com.android.matrixad.util.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * FAN network Banner Ad(Adapter)
 */
public class FanBanner extends BannerAd {

    private boolean loaded;

    private AdView adView;

    public FanBanner(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void setAdSize(AdSize2 adSize) {
        // SMART_BANNER picks its height from the screen height in dp. For example, 1920 pixels at
        // density 2.0 gives 960 dp, which is above 720, so the height is 90; 1280 pixels at
        // density 2.0 gives 640 dp, so the height is 50.
        if (adSize == AdSize2.SMART_BANNER){
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int dpHeight = (int) (metrics.heightPixels / metrics.density);
            if (dpHeight > 720) {
                this.adSize = new AdSize2(-1, 90);
            } else {
                this.adSize = new AdSize2(-1, 50);
            }
        } else {
            if (AdSize2.LARGE_BANNER.equals(adSize)){
                this.adSize = new AdSize2(-1, 90);
            } else if (AdSize2.MEDIUM_RECTANGLE.equals(adSize)){
                this.adSize = new AdSize2(-1, 250);
            } else {
                // Any other size, including BANNER, falls back to height 50.
                this.adSize = new AdSize2(-1, 50);
            }
        }
    }

    @Override
    public void destroy() {
        Logger.log("FANBanner destroy()");
        if (adView != null) {
            this.adListener = null;
            adView.destroy();
        }
    }

    @Override
    public void loadAd() {
        if (adUnit.getType() != AdType.FAN)
            throw new IllegalArgumentException("FANBanner need FAN Banner unit!!!");

        adView = new AdView(context, adUnit.getId(), createAdSize());

        // The local variable is also named adListener, which is why the callbacks reach the host
        // listener through FanBanner.this.
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log("FAN Banner onError " + adError.getErrorMessage());
                loaded = false;
                if (FanBanner.this.adListener != null)
                    FanBanner.this.adListener.onAdFailedToLoad();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loaded = true;

                if (FanBanner.this.adListener != null)
                    FanBanner.this.adListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (FanBanner.this.adListener != null)
                    FanBanner.this.adListener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (FanBanner.this.adListener != null)
                    FanBanner.this.adListener.onAdImpression();
            }
        };

        // The listener is attached through the load config built from this AdView rather than set
        // on the view itself.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    public AdSize createAdSize() {
        // Only 90 and 250 map to their own SDK sizes; any other height gets the 50-high banner.
        switch (adSize.height) {
            case 90:
                return AdSize.BANNER_HEIGHT_90;
            case 250:
                return AdSize.RECTANGLE_HEIGHT_250;
            default:
                return AdSize.BANNER_HEIGHT_50;
        }
    }
}
