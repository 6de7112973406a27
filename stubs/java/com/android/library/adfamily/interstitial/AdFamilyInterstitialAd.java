// Stand-in for the AdFamily house-ad service's AdFamilyInterstitialAd: a full-screen dialog in the primary colour (green by default) with the secondary text, closed by a tap or back.
package com.android.library.adfamily.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.library.adfamily.AdFamilyListener;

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
        TextView text = new TextView(context);
        text.setText(secondaryText + "\n(tap to close)");
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(primaryColor);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(text);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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
        dialog.show();
        if (listener != null) {
            listener.onAdShown();
        }
    }
}
