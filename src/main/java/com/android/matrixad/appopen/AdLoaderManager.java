/*
 * Builds one app-open child ad per ad unit for a chain controller and starts loading each child as
 * soon as it is bound. A unit whose id carries a "native;" prefix is stripped of it and served by
 * the native loader, while other units are routed by type to the AdMob or Mintegral loader. The
 * controller is created around this host in the constructor but started only once a chain loader
 * is supplied, and each child gets the inherited loader field as its result callback.
 */
package com.android.matrixad.appopen;

import android.content.Context;

import com.android.matrixad.AdListener2;
import com.android.matrixad.appopen.loader.AdMobAppOpenLoader;
import com.android.matrixad.appopen.loader.AppOpenLoader;
import com.android.matrixad.appopen.loader.MintegralAppOpenLoader;
import com.android.matrixad.appopen.loader.NativeAppOpenLoader;
import com.android.matrixad.chain.core.AbstractChainAd;
import com.android.matrixad.chain.core.AdChainLoader;
import com.android.matrixad.chain.host.AdChainController;
import com.android.matrixad.chain.host.ChildAd;
import com.android.matrixad.chain.host.ChildAdHost;
import com.android.matrixad.unit.AdUnit;

import java.util.Collections;
import java.util.List;

/**
 * Ad loader
 * 1, create child ad
 * 2, load ad for host
 */
public class AdLoaderManager extends AbstractChainAd implements ChildAdHost {
    private final AdChainController loadHelper;

    public AdLoaderManager(Context context) {
        super(context);
        loadHelper = new AdChainController(this);
    }

    /**
     * For id "native;123" the index is 6, the prefix "native" matches, and a new unit with the
     * same type and id "123" is returned; an id without ";" or with another prefix, such as
     * "banner;123", comes back as the same object.
     */
    private AdUnit stripNativePrefix(final AdUnit unit) {
        String id = unit.getId();
        int index = id.indexOf(";");
        if (index > -1) {
            String type = id.substring(0, index);
            if ("native".equals(type)) {
                String adId = id.substring(index + 1);
                return new AdUnit(unit.getType(), adId);
            }
        }
        return unit;
    }

    private AppOpenLoader createLoader(final AdUnit unit) {
        switch (unit.getType()) {
            case AD_MOB:
                return new AdMobAppOpenLoader(context);
            case MINTEGRAL:
                return new MintegralAppOpenLoader(context);
        }
        // Unit types other than AdMob and Mintegral fall through to null, so createChildAd returns
        // null without configuring anything.
        return null;
    }

    private AppOpenLoader createNativeLoader() {
        return new NativeAppOpenLoader(context);
    }

    @Override
    public ChildAd createChildAd(AdUnit unit) {
        AppOpenLoader loader;
        AdUnit adUnit = stripNativePrefix(unit);
        // Reference comparison is enough here because the stripping method returns the very same
        // instance whenever no prefix was removed.
        if (adUnit != unit) {
            loader = createNativeLoader();
        } else {
            loader = createLoader(unit);
        }
        if (loader != null) {
            loader.setAdUnit(adUnit);
            loader.setAdCount(loadCount);
            loader.setCallback(this.loader);
        }
        return loader;
    }

    @Override
    public void bindChildAd(ChildAd childAd) {
        childAd.loadAd();
    }

    @Override
    public AdListener2 getAdListener() {
        return listener;
    }

    @Override
    public List<AdUnit> getAdUnits() {
        return adUnits;
    }

    public void setAdUnit(AdUnit adUnit) {
        setAdUnits(Collections.singletonList(adUnit));
    }

    @Override
    public void setChildAdLoader(AdChainLoader loader) {
        // The controller is started only after the superclass call, so loading begins once a chain
        // loader has been supplied.
        super.setChildAdLoader(loader);
        loadHelper.start();
    }

}
