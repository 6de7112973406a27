// Stand-in for the AdFamily house-ad service's AdFamilyInterstitialAd: a full-screen dialog in the primary colour (green by default) with the secondary text, closed by a tap or back.
package com.android.library.adfamily.interstitial;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.android.library.adfamily.AdFamilyListener;

import standin.FullScreenStandIn;

public class AdFamilyInterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private AdFamilyListener listener;
    /** Loads again after each close unless turned off. */
    private boolean autoReload = true;
    private boolean loaded;
    private int primaryColor = 0xFF2E7D32;
    private String secondaryText = "AdFamily";

    public AdFamilyInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAutoReload(boolean autoReload) {
        this.autoReload = autoReload;
    }

    public void setAdListener(AdFamilyListener listener) {
        this.listener = listener;
    }

    public void setPrimaryConfig(int color) {
        primaryColor = color;
    }

    public void setSecondaryConfig(String text) {
        secondaryText = text;
    }

    /**
     * House ads are always at hand: answers on the main looper with a loaded ad.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        FullScreenStandIn.show(context, secondaryText, primaryColor, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdClosed();
                }
                if (autoReload) {
                    loadAd();
                }
            }
        });
        if (listener != null) {
            listener.onAdShown();
        }
    }
}
