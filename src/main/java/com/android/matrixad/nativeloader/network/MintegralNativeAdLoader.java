/*
 * Requests native campaigns from the Mintegral SDK for a MINTEGRAL unit through an
 * MtgNativeHandler. It delivers the first campaign, together with that handler, to the view
 * callback as MintegralAd. Load errors, empty results, clicks and impressions go to the base
 * class's internal listener, whose load and failure paths schedule the next refresh.
 */
package com.android.matrixad.nativeloader.network;

import android.content.Context;

import com.android.matrixad.util.Logger;
import com.android.matrixad.mediation.nativeloader.ad.MintegralAd;
import com.android.matrixad.unit.AdType;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;

import java.util.List;
import java.util.Map;

public class MintegralNativeAdLoader extends UnifiedNativeAdLoader {
    public MintegralNativeAdLoader(Context context) {
        super(context);
    }


    @Override
    public void loadAd() {

        // Other unit types throw IllegalArgumentException.
        if(adUnit.getType() != AdType.MINTEGRAL) {
            throw new IllegalArgumentException("MIntegralUnifiedNativeAdLoader need MIntegral Native Loader unit!!!");
        }
        // Properties are built from the unit id. The handler and listener are recreated on every
        // load, including refreshes.
        Map<String, Object> properties = MtgNativeHandler.getNativeProperties("", adUnit.getId());
        MtgNativeHandler nativeHandler = new MtgNativeHandler(properties, context);
        NativeListener.NativeAdListener adListener = new NativeListener.NativeAdListener() {
            @Override
            public void onAdFramesLoaded(List<Frame> frames) {
                // Frame results only log, and only onAdLoaded delivers an ad.
                Logger.log("MIntegralUnifiedNativeAdLoader onAdFramesLoaded()");
            }

            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template) {
                // For example, two campaigns use campaigns.get(0), and a null or empty list
                // becomes a failure. The template argument is not used.
                boolean error = true;
                if (campaigns != null) {
                    if (campaigns.size() > 0) {
                        error = false;
                    }
                }
                if (!error) {
                    if (adCallback != null)
                        adCallback.acceptFactory(new MintegralAd(nativeHandler, campaigns.get(0)));
                    if (internalListener != null) internalListener.onAdLoaded();
                } else {
                    // After destroy, internalListener is null and an empty result is dropped
                    // without logging.
                    if (internalListener != null) {
                        Logger.log("MIntegralUnifiedNativeAdLoader loaded but no campaigns.");
                        internalListener.onAdFailedToLoad();
                    }
                }
            }

            @Override
            public void onAdLoadError(String message) {
                Logger.log("MIntegralUnifiedNativeAdLoader error = " + message);
                if (internalListener != null) internalListener.onAdFailedToLoad();
            }

            @Override
            public void onAdClick(Campaign campaign) {
                if (internalListener != null) internalListener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(int adSourceType) {
                if (internalListener != null) internalListener.onLoggingImpression();
            }
        };
        nativeHandler.setAdListener(adListener);
        nativeHandler.load();
    }
}
