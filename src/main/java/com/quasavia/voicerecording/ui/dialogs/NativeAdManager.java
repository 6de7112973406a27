/*
 * Keeps one lazily created native ad view, loads it ahead of time through preload, and shows it in
 * a popup only after its load has succeeded. The adLoaded flag is shared between the load
 * callbacks and showAd. Each preload replaces the view and resets the flag. showAd moves that same
 * view into a new popup each time, so a loaded ad can be shown again without another load.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.android.matrixad.AdListener2;
import com.android.matrixad.nativeloader.NativeAdView;
import com.android.matrixad.nativeloader.inflate.NativeLayoutType;
import com.android.matrixad.nativeloader.inflate.NativeViewBuilder;
import com.android.matrixad.unit.AdUnitFactory;
import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AdConfig;

public class NativeAdManager {
    private static NativeAdManager instance;
    private NativeAdView adView;
    /**
     * Set to true only by the onAdLoaded callback of the current view. showAd reads it to decide
     * whether to show anything.
     */
    private boolean adLoaded = false;

    public static NativeAdManager getInstance() {
        if(instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    private void loadAd(Context context) {
        // Each call replaces the previous view and its listener, and the new view counts as
        // loaded only once its own load succeeds.
        adView = new NativeAdView(context);
        adLoaded = false;

        // The layout is attached before loading starts, so a loaded ad has a view to render into.
        adView.setNativeContentView(NativeViewBuilder
                .create(context, NativeLayoutType.BIG_NATIVE_7)
                .build());

        adView.setAdListener(new AdListener2() {
            @Override
            public void onAdFailedToLoad() {
                adLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }
        });

        // Ad units are built from the value AdConfig returns for the dialog popup key.
        adView.setAdUnits(AdUnitFactory.createAdUnits(AdConfig.getRemoteValue(AdConfig.nativeDialogPopupUnitKey)));

        // The result arrives later through the listener above. Until then adLoaded stays false and
        // showAd does nothing.
        adView.loadAds();
    }

    public static void preload(Context context) {
        getInstance().loadAd(context);
    }

    /**
     * Silently does nothing when preload never ran or the latest load has not succeeded yet. The
     * view is kept after showing.
     */
    public void showAd(Context context) {
        if(adView != null && adLoaded) {
            AdContainerDialog adContainerDialog = new AdContainerDialog(context);
            adContainerDialog.attachAd(adView);
            adContainerDialog.show();
        }
    }

    /**
     * Inner class; its window spans the full width and wraps its height.
     */
    private class AdContainerDialog extends Dialog {

        private FrameLayout adContainer;

        private AdContainerDialog(@NonNull Context context) {
            super(context, R.style.AdDialogTheme);
            setContentView(R.layout.dialog_ad_container);
            setCanceledOnTouchOutside(true);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            findViewById(R.id.adCloseButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            adContainer = findViewById(R.id.adContainer);
        }

        // Moves the ad view out of any previous parent into this dialog
        private void attachAd(NativeAdView adView) {
            if(adView != null) {
                // A view can have only one parent, and addView throws IllegalStateException for a
                // child that already has one. The view is therefore taken out of an earlier popup
                // first.
                if(adView.getParent() != null) {
                    ((ViewGroup)adView.getParent()).removeView(adView);
                }
                // Clears anything left in the container so it holds only the ad view.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        }
    }
}
