/*
 * Adapts Mintegral's MTGBannerView. loadAd creates the view, initialises it with the ad size and
 * the unit id, turns off the close button, sets the SDK refresh time to 45, and forwards SDK
 * callbacks to the host listener. The view stays GONE until a load succeeds. destroy detaches both
 * listeners and releases the view.
 */
package com.android.matrixad.banner.network;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.matrixad.banner.BannerAd;
import com.android.matrixad.unit.AdType;
import com.android.matrixad.util.Logger;
import com.mintegral.msdk.out.BannerAdListener;
import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.MTGBannerView;

/**
 * MIntegral network Banner Ad(Adapter)
 */
public class MIntegralBanner extends BannerAd {

    private boolean loaded;
    private MTGBannerView bannerView;

    public MIntegralBanner(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return bannerView;
    }

    @Override
    public void destroy() {
        Logger.log("MIntegral Banner destroy()");
        if(bannerView != null)
        {
            // Clearing the host listener and the SDK listener before release keeps late callbacks
            // from reaching the host.
            this.adListener = null;
            bannerView.setBannerAdListener(null);
            bannerView.release();
        }
    }

    @Override
    public void loadAd() {
        // Units from other networks are rejected before any view is made, so getView stays null
        // for them.
        if (adUnit.getType() != AdType.MINTEGRAL)
            throw new IllegalArgumentException("MIntegralBanner need MIntegral Banner unit!!!");

        bannerView = new MTGBannerView(context);

        // The SDK size uses the resolved width and height of adSize, while the layout params below
        // use its pixel values.
        BannerSize size = new BannerSize(BannerSize.DEV_SET_TYPE, adSize.getResolvedWidth(), adSize.getResolvedHeight());

        bannerView.init(size, "", adUnit.getId());
        bannerView.setAllowShowCloseBtn(false);
        bannerView.setRefreshTime(45);
        bannerView.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onLoadSuccessed() {
                // Shows the view that loadAd hid after starting the request.
                bannerView.setVisibility(View.VISIBLE);
                // Code to be executed when an ad finishes loading.
                loaded = true;
                if (adListener != null)
                    adListener.onAdLoaded();
            }

            @Override
            public void onLoadFailed(String message) {
                Logger.log("MIntegral Banner error = " + message);
                loaded = false;
                // Code to be executed when an ad request fails.
                if (adListener != null)
                    adListener.onAdFailedToLoad();
            }

            @Override
            public void onLogImpression() {
                if (adListener != null)
                    adListener.onAdImpression();
            }

            @Override
            public void onClick() {
                if (adListener != null)
                    adListener.onAdClicked();
            }

            @Override
            public void onLeaveApp() {
                if (adListener != null)
                    adListener.onAdLeftApplication();
            }

            // Full-screen open and close events are not forwarded to the host listener.
            @Override
            public void showFullScreen() {
            }

            @Override
            public void closeFullScreen() {

            }

            @Override
            public void onCloseBanner() {
                if (adListener != null)
                    adListener.onAdClosed();
            }
        });
        bannerView.load();
        // GONE keeps the unloaded banner from taking space in the host frame, and after a failure
        // it stays hidden.
        bannerView.setVisibility(View.GONE);
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(adSize.getWidthPixels(), adSize.getHeightPixels()));
    }
}
