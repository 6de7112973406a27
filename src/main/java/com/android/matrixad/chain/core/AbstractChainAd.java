/*
 * Abstract base for chain ads that implements ChildAdHost and keeps the context, the ordered ad
 * unit list, a loader and a listener for subclasses to use; the setters replace the loader and the
 * list by reference.
 */
package com.android.matrixad.chain.core;

import android.content.Context;

import com.android.matrixad.AdListener2;
import com.android.matrixad.chain.host.ChildAdHost;
import com.android.matrixad.unit.AdUnit;

import java.util.List;

public abstract class AbstractChainAd implements ChildAdHost {
    protected AdChainLoader loader;
    protected final Context context;
    protected List<AdUnit> adUnits;
    /**
     * Default listener: a failure resets the loader, if one is set, so its provider is cleared.
     */
    protected AdListener2 listener = new AdListener2() {
        @Override
        public void onAdFailed() {
            if (loader != null) {
                loader.reset();
            }
        }
    };

    protected int loadCount = 1;

    protected AbstractChainAd(Context context) {
        this.context = context;
    }

    public void setChildAdLoader(AdChainLoader loader) {
        this.loader = loader;
    }

    public void setAdUnits(List<AdUnit> adUnits) {
        this.adUnits = adUnits;
    }
}
