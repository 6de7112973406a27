/*
 * Base for each network banner adapter: the host sets the unit, size and listener, the subclass
 * builds its view in loadAd, and getView then returns that view. Subclasses share these fields and
 * may override destroy, which does nothing here.
 */
package com.android.matrixad.banner;

import android.content.Context;
import android.view.View;

import com.android.matrixad.AdListener2;
import com.android.matrixad.chain.host.ChildAd;
import com.android.matrixad.chain.size.AdSize2;
import com.android.matrixad.unit.AdUnit;

/**
 * Banner
 */
public abstract class BannerAd implements ChildAd {
    protected AdListener2 adListener;
    protected final Context context;
    protected AdUnit adUnit;
    /**
     * Stays BANNER unless setAdSize is called; subclasses read it when they load.
     */
    protected AdSize2 adSize = AdSize2.BANNER;

    public BannerAd(Context context) {
        this.context = context;
    }

    @Override
    public void setAdListener(AdListener2 adListener) {
        this.adListener = adListener;
    }

    /**
     * @return Ad View
     */
    public abstract View getView();

    public void setAdSize(AdSize2 adSize) {
        this.adSize = adSize;
    }

    /**
     * Set ad unit
     *
     * @param adUnit AdUnit
     */
    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public void destroy() {
    }
}
