/*
 * Preloads a Mintegral splash ad for the unit id and reports the outcome. Success wraps the splash
 * handler as the provider for the chain callback and then tells the listener; failure is logged
 * and passed only to the listener. destroy clears both targets, and each is null-checked at call
 * time, so results arriving afterwards are ignored.
 */
package com.android.matrixad.appopen.loader;

import android.content.Context;

import com.android.matrixad.appopen2.MIntegralAppOpenAd;
import com.android.matrixad.util.Logger;
import com.mintegral.msdk.out.MTGSplashHandler;
import com.mintegral.msdk.out.MTGSplashLoadListener;

public class MintegralAppOpenLoader extends AppOpenLoader {

    public MintegralAppOpenLoader(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        Logger.log("MIntegralAppOpenAdLoader destroy()");
        adListener = null;
        callback = null;
    }

    @Override
    public void loadAd() {
        String PLACEMENT_ID = "";
        String UNIT_ID = adUnit.getId();
        boolean support_deep_link = true;
        final int countdown = 10;
        MTGSplashHandler splashAdHandler = new MTGSplashHandler(PLACEMENT_ID,
                UNIT_ID, support_deep_link, countdown);
        // The listener is attached before preLoad so that a result arriving quickly is not missed.
        splashAdHandler.setSplashLoadListener(new MTGSplashLoadListener() {

            @Override
            public void onLoadSuccessed(int requestType) {
                if (callback != null) {
                    // The handler that fetched the ad becomes the provider itself, so the loaded
                    // splash is reached through the same object.
                    callback.setProvider(new MIntegralAppOpenAd(splashAdHandler));
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onLoadFailed(String message, int requestType) {
                Logger.log("MIntegralAppOpenAdLoader onLoadFailed " + message + ", " + requestType);
                if (adListener != null) {
                    adListener.onAdFailed();
                }
            }
        });
        splashAdHandler.preLoad();
    }
}
