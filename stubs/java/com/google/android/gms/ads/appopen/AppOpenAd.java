// Stand-in for Google Mobile Ads (AdMob) AppOpenAd: shows a full-screen blue dialog saying "AdMob app open", closed by a tap or back.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import standin.FullScreenStandIn;

/**
 * Loads answer later on the main looper, and show raises the shared placeholder dialog.
 */
public class AppOpenAd {

    public abstract static class AppOpenAdLoadCallback {

        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError error) {
        }
    }

    private final String adUnitId;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Answers on the main looper: an empty unit id fails, any other id gives a placeholder ad.
     */
    public static void load(Context context, final String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback loadCallback) {
        // The context, request and orientation are ignored here, while the real load uses the
        // request and orientation for the ad it fetches.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    loadCallback.onAppOpenAdFailedToLoad(new LoadAdError("AdMob: no fill for an empty ad unit id"));
                } else {
                    loadCallback.onAppOpenAdLoaded(new AppOpenAd(adUnitId));
                }
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void show(Activity activity, final FullScreenContentCallback callback) {
        FullScreenStandIn.show(activity, "AdMob app open", 0xFF1A73E8, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }
}
