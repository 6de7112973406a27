/*
 * Loads and later shows one dialog-style ad chosen by an AdTrigger: an app wall, an interstitial
 * or a native ad dialog. setTrigger must come before loadAd and showAd, both of which throw
 * IllegalArgumentException without it, and loadAd must run before showAd for anything to appear.
 * Both methods switch on the same trigger type, so showAd uses the manager that loadAd created for
 * that type and does nothing when none exists.
 */
package com.android.matrixad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.android.matrixad.AdListener2;
import com.android.matrixad.appwall.AppWallManager;
import com.android.matrixad.interstitial.InterstitialAdManager;
import com.android.matrixad.chain.style.ResourceStyle;
import com.android.matrixad.dialog.trigger.AdTrigger;

public class AdDialogLauncher {
    private final Context context;
    /**
     * The listener is passed to each manager when loadAd builds it, so setAdListener must be
     * called before loadAd to take effect.
     */
    private AdListener2 adListener;
    private ResourceStyle adSourceConfig;
    private AdTrigger trigger;

    private AppWallManager appWallLoader;
    private NativeAdDialog nativeDialog;
    private InterstitialAdManager interstitialLoader;

    public AdDialogLauncher(Context context) {
        this.context = context;
    }

    private void loadAppWall() {
        appWallLoader = new AppWallManager(context);
        appWallLoader.setAdUnits(trigger.getUnits());
        // Only the app wall receives the style config; the interstitial and native paths do not
        // use it.
        appWallLoader.setAdConfig(adSourceConfig);
        appWallLoader.setAdListener(adListener);
        appWallLoader.reload();
    }

    private void loadInterstitial() {
        interstitialLoader = new InterstitialAdManager(context);
        interstitialLoader.setAdUnits(trigger.getUnits());
        interstitialLoader.setAutoReload(true);
        interstitialLoader.setListener(adListener);
        interstitialLoader.loadAd();
    }

    private void loadNative() {
        nativeDialog = new NativeAdDialog(context);
        nativeDialog.setAdUnits(trigger.getUnits());
        nativeDialog.setAdListener(adListener);
        nativeDialog.loadNativeAd();
    }

    public void loadAd() {
        if (trigger == null) {
            throw new IllegalArgumentException("Please input trigger ad unit first!!");
        }
        switch (trigger.getType()) {
            case APP_WALL:
                loadAppWall();
                break;
            case INTERSTITIAL:
                loadInterstitial();
                break;
            case NATIVE:
                loadNative();
                break;
        }
    }

    public void setAdListener(AdListener2 adListener) {
        this.adListener = adListener;
    }

    public void setAdSourceConfig(ResourceStyle adSourceConfig) {
        this.adSourceConfig = adSourceConfig;
    }

    public void setTrigger(AdTrigger trigger) {
        this.trigger = trigger;
    }

    public void showAd(Activity activity) {
        if (trigger == null) {
            throw new IllegalArgumentException("Please input trigger ad unit first!!");
        }
        switch (trigger.getType()) {
            case APP_WALL:
                if (appWallLoader != null) {
                    appWallLoader.showIfReady();
                }
                break;
            case INTERSTITIAL:
                // An interstitial is shown only when its manager reports it ready; otherwise the
                // call is silently skipped.
                if (interstitialLoader != null && interstitialLoader.isAdReady()) {
                    interstitialLoader.show(activity);
                }
                break;
            case NATIVE:
                // The native dialog is shown whenever it exists, even if its ad has not loaded yet
                // or has failed, in which case its ad container is hidden.
                Dialog dialog = nativeDialog;
                if (dialog != null) {
                    dialog.show();
                }
                break;
        }
    }
}
