// Stand-in for Google Mobile Ads (AdMob) InterstitialAd: shows a full-screen blue dialog saying "AdMob interstitial", closed by a tap or back.
package com.google.android.gms.ads.interstitial;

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

public class InterstitialAd {
    private FullScreenContentCallback callback;

    /**
     * Answers on the main looper: an empty unit id fails, any other id gives a placeholder ad.
     */
    public static void load(Context context, final String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    loadCallback.onAdFailedToLoad(new LoadAdError("AdMob: no fill for an empty ad unit id"));
                } else {
                    loadCallback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        FullScreenStandIn.show(activity, "AdMob interstitial", 0xFF1A73E8, new DialogInterface.OnDismissListener() {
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
