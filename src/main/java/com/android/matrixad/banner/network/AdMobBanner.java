/*
 * Adapts a Google Mobile Ads AdView to the BannerAd contract. loadAd builds a fresh AdView for the
 * unit id and size, forwards each SDK callback to the host's AdListener2, and keeps the view
 * hidden until a load succeeds. destroy detaches both listeners before destroying the AdView, so
 * no event reaches the host afterwards.
 */
package com.android.matrixad.banner.network;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.matrixad.banner.BannerAd;
import com.android.matrixad.unit.AdType;
import com.android.matrixad.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * AdMob network Banner Ad(Adapter)
 */
public class AdMobBanner extends BannerAd {

    private boolean loaded;
    private AdView adView;

    public AdMobBanner(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        Logger.log("AdMobBanner destroy()");
        if(adView != null)
        {
            this.adListener = null;
            adView.setAdListener(null);
            adView.destroy();
        }
    }

    @Override
    public void loadAd() {
        // Units from other networks are rejected with an IllegalArgumentException, so a foreign id
        // is never sent to this SDK.
        if (adUnit.getType() != AdType.AD_MOB)
            throw new IllegalArgumentException("AdMobBanner need AdMob Banner unit!!!");

        // A new AdView is made on every call, so getView returns null until loadAd has run.
        adView = new AdView(context);
        adView.setAdUnitId(adUnit.getId());
        // The SDK size is built from the resolved width and height, while the layout params below
        // use the pixel values of the same AdSize2.
        adView.setAdSize(new AdSize(adSize.getResolvedWidth(), adSize.getResolvedHeight()));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (adListener != null)
                    adListener.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                if (adListener != null)
                    adListener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Logger.log("AdMob Banner error = " + error.toString());
                loaded = false;
                // Code to be executed when an ad request fails.
                if (adListener != null)
                    adListener.onAdFailedToLoad();
            }

            @Override
            public void onAdLeftApplication() {
                if (adListener != null)
                    adListener.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                // Shows the view that was hidden after the request was sent.
                adView.setVisibility(View.VISIBLE);
                // Code to be executed when an ad finishes loading.
                loaded = true;
                if (adListener != null)
                    adListener.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                if (adListener != null)
                    adListener.onAdOpened();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        // GONE means the empty AdView takes no space in the host frame until onAdLoaded makes it
        // VISIBLE; after a failure it stays hidden.
        adView.setVisibility(View.GONE);
        adView.setLayoutParams(new ViewGroup.LayoutParams(adSize.getWidthPixels(), adSize.getHeightPixels()));
    }
}
