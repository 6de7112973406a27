// Stand-in for Mintegral MTGInterstitialHandler: shows a full-screen orange dialog saying "Mintegral interstitial", closed by a tap or back.
package com.mintegral.msdk.out;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

import standin.FullScreenStandIn;

public class MTGInterstitialHandler {
    private final Context context;
    private final String unitId;
    private InterstitialListener listener;

    /**
     * The unit id is read from the map's "unit_id".
     */
    public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
        this.context = context;
        this.unitId = (String) properties.get("unit_id");
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main looper: an empty unit id fails, any other id loads a placeholder.
     */
    public void preload() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    listener.onInterstitialLoadFail("no fill for an empty unit id");
                } else {
                    listener.onInterstitialLoadSuccess();
                }
            }
        });
    }

    public void show() {
        FullScreenStandIn.show(context, "Mintegral interstitial", 0xFFEF6C00, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onInterstitialClosed();
                }
            }
        });
        if (listener != null) {
            listener.onInterstitialShowSuccess();
        }
    }
}
