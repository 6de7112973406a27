/*
 * Shared state for interstitial providers: the context, listener, unit and auto-reload flag that
 * every subclass reads when it loads and shows. Set the unit before a subclass load runs, since
 * each load reads it.
 */
package com.android.matrixad.interstitial;

import android.app.Activity;
import android.content.Context;

import com.android.matrixad.AdListener2;
import com.android.matrixad.chain.host.ChildAd;
import com.android.matrixad.unit.AdUnit;

public abstract class BaseInterstitialAd implements ChildAd {

    protected final Context context;
    protected AdListener2 listener;
    protected AdUnit adUnit;
    /**
     * Off by default; when true, subclasses start a new load after the ad is closed.
     */
    protected boolean autoReload = false;

    protected BaseInterstitialAd(Context context) {
        this.context = context;
    }

    @Override
    public void setAdListener(AdListener2 listener) {
        this.listener = listener;
    }

    public abstract boolean isReady();

    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public void setAutoReload(boolean autoReload) {
        this.autoReload = autoReload;
    }

    public abstract void show(Activity activity);

}
