/*
 * Base for app-wall child ads in the ad chain. It holds the context, the assigned ad unit, its
 * style and the listener, and leaves loading, availability and showing to subclasses.
 * AppWallManager sets the unit and style right after construction. destroy logs the unit's type
 * and drops the listener.
 */
package com.android.matrixad.appwall;

import android.content.Context;

import com.android.matrixad.AdListener2;
import com.android.matrixad.chain.style.ResourceStyle;
import com.android.matrixad.chain.host.ChildAd;
import com.android.matrixad.unit.AdUnit;
import com.android.matrixad.util.Logger;

/**
 * 代表一个可显示的 AdInstance
 */
public abstract class AppWallAd implements ChildAd {


    protected final Context context;
    protected  AdUnit adUnit;
    /**
     * Set by the host and set to null in destroy, so subclasses must check it before reporting
     * events.
     */
    protected AdListener2 adListener;
    protected   ResourceStyle adConfig;
    protected AppWallAd(Context context) {
        this.context = context;
    }


    @Override
    public   void setAdListener(AdListener2 adListener){
        this.adListener=adListener;
    }


    /**
     * The manager checks this before calling show.
     */
    public abstract boolean isAvailable();

    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }
    public void setAdConfig(ResourceStyle adConfig) {
        this.adConfig = adConfig;
    }

    @Override
    public void destroy() {
        // Reads the unit's type, so setAdUnit must have been called before destroy.
        Logger.log("IAppWall destroy() for " + adUnit.getType());
        adListener =null;
    }

    public abstract void show();
}
