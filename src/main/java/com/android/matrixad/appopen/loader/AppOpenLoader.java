/*
 * Base for app-open loaders that act as chain children: it keeps the context together with the
 * unit, count and chain callback that the manager sets before loading, plus the listener from
 * setAdListener. Subclasses supply loadAd and destroy and read these fields when the load runs.
 */
package com.android.matrixad.appopen.loader;

import android.content.Context;

import com.android.matrixad.AdListener2;
import com.android.matrixad.chain.core.AdChainLoader;
import com.android.matrixad.chain.host.ChildAd;
import com.android.matrixad.unit.AdUnit;

public abstract class AppOpenLoader implements ChildAd {
    protected final Context context;

    protected AdUnit adUnit;
    protected AdListener2 adListener;
    protected AdChainLoader callback;
    protected int adCount;

    protected AppOpenLoader(Context context) {
        this.context = context;
    }

    @Override
    public void setAdListener(AdListener2 adListener) {
        this.adListener = adListener;
    }

    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public void setCallback(AdChainLoader callback) {
        this.callback = callback;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }
}
