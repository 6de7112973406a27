/*
 * Adapts the Mintegral interstitial handler to the shared listener. loadAd requires a MINTEGRAL
 * unit, detaches the listener from any previous handler, builds a new handler keyed by the unit
 * id, resets the loaded flag, attaches its listener and preloads. A load success, a load failure
 * and a successful show each update the flag that isReady reads, and every event is forwarded to
 * the shared listener. A close with autoReload on preloads the same handler again.
 */
package com.android.matrixad.interstitial.provider;

import android.app.Activity;
import android.content.Context;

import com.android.matrixad.interstitial.BaseInterstitialAd;
import com.android.matrixad.unit.AdType;
import com.android.matrixad.util.Logger;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a Mintegral interstitial handler. Readiness comes from the loaded flag set by its
 * listener, not from the handler.
 */
public class MintegralInterstitial extends BaseInterstitialAd {

    private MTGInterstitialHandler mtgHandler;
    /**
     * Set true on load success, false on a new load, a load failure or a shown ad.
     */
    private boolean loaded;

    public MintegralInterstitial(Context context) {
        super(context);
    }

    private void preloadAd() {
        if (mtgHandler != null) {
            mtgHandler.preload();
        }
    }

    @Override
    public boolean isReady() {
        return mtgHandler != null && loaded;
    }

    @Override
    public void destroy() {
        Logger.log("MIntegralInterstitialAd destroy()");
        listener = null;
        if (mtgHandler != null) {
            // Only the callbacks are detached and the handler stays, so isReady can still report
            // an ad that loaded earlier.
            mtgHandler.setInterstitialListener(null);
        }
    }

    @Override
    public void show(Activity activity) {
        if (isReady()) {
            mtgHandler.show();
        }
    }

    @Override
    public void loadAd() {
        if (adUnit.getType() != AdType.MINTEGRAL) {
            throw new IllegalArgumentException("MIntegralInterstitialAd need MIntegral InterstitialAd unit!!!");
        }
        // Detaching first stops late events from the old handler from changing loaded or reaching
        // the listener.
        if (mtgHandler != null) {
            mtgHandler.setInterstitialListener(null);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("unit_id", adUnit.getId());
        mtgHandler = new MTGInterstitialHandler(context, map);
        // Reset before preloading, so isReady is false until the new handler reports success.
        loaded = false;
        mtgHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onInterstitialLoadFail(String message) {
                Logger.log("MIntegralInterstitialAd error = " + message);
                loaded = false;
                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onInterstitialShowSuccess() {
                loaded = false;
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onInterstitialShowFail(String message) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onInterstitialClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
                if (autoReload) {
                    // Reloads through the existing handler instead of building a new one as loadAd
                    // does.
                    preloadAd();
                }
            }

            @Override
            public void onInterstitialAdClick() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        preloadAd();
    }
}
