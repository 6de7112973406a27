// Stand-in for Mintegral MtgNativeHandler: loads one placeholder campaign.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MtgNativeHandler {
    private final String unitId;
    private NativeListener.NativeAdListener listener;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.unitId = (String) properties.get("unit_id");
    }

    /**
     * The properties of a native unit: its placement and unit ids.
     */
    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main looper: an empty unit id fails, any other id gives one campaign.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    listener.onAdLoadError("no fill for an empty unit id");
                } else {
                    listener.onAdLoaded(Collections.singletonList(new Campaign()), 0);
                }
            }
        });
    }

    /**
     * Clicks on the view are reported as clicks on the campaign.
     */
    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(campaign);
                }
            }
        });
    }
}
