/*
 * Hosts the app-wall ad chain through an AdChainController that is given this manager as its
 * ChildAdHost, with the manager supplying the unit list, listener and child ads. Each child is
 * created as a FamilyInterstitial, given its unit and the current style, and loaded when bound.
 * reload starts the controller. showIfReady shows the controller's AppWallAd only when that ad
 * reports itself available.
 */
package com.android.matrixad.appwall;

import android.content.Context;

import com.android.matrixad.AdListener2;
import com.android.matrixad.interstitial.family.FamilyInterstitial;
import com.android.matrixad.chain.style.ResourceStyle;
import com.android.matrixad.chain.host.AdChainController;
import com.android.matrixad.chain.host.ChildAd;
import com.android.matrixad.chain.host.ChildAdHost;
import com.android.matrixad.unit.AdUnit;

import java.util.ArrayList;
import java.util.List;

public class AppWallManager implements ChildAdHost {

    private final AdChainController wallLoader;
    private final Context context;
    private AdListener2 adListener;
    /**
     * Starts empty. setAdUnits replaces the list reference rather than copying it, so later
     * changes by the caller are visible here.
     */
    protected List<AdUnit> adUnits = new ArrayList<>();

    public AppWallManager(Context context) {
        this.context = context;
        this.wallLoader = new AdChainController(this);
    }


    private AppWallAd createAd(AdUnit adUnit) {
        // The unit is not consulted here, so every unit gets a FamilyInterstitial.
        return new FamilyInterstitial(context);
    }

    @Override
    public ChildAd createChildAd(AdUnit adUnit) {
        AppWallAd childAd = createAd(adUnit);
        childAd.setAdUnit(adUnit);
        // The style is read when the child is created, so setAdConfig must be called before
        // children are created for them to receive it. A child created earlier keeps a null style.
        childAd.setAdConfig(adConfig);
        return childAd;
    }

    @Override
    public void bindChildAd(ChildAd childAd) {
        // Binding a child starts its load.
        childAd.loadAd();
    }

    public boolean hasAvailableAd() {
        AppWallAd appWallAd = wallLoader.getAd(AppWallAd.class);
        return (appWallAd != null && appWallAd.isAvailable());
    }


    public void reload() {
        wallLoader.start();
    }


    public void setAdListener(AdListener2 adListener) {
        this.adListener = adListener;
    }


    public void setAdUnits(List<AdUnit> adUnits) {
        this.adUnits = adUnits;
    }

    @Override
    public AdListener2 getAdListener() {
        return adListener;
    }


    @Override
    public List<AdUnit> getAdUnits() {
        return adUnits;
    }

    private ResourceStyle adConfig;
    public void setAdConfig(ResourceStyle adConfig) {
        this.adConfig = adConfig;
    }

    public void showIfReady() {
        AppWallAd appWallAd = wallLoader.getAd(AppWallAd.class);
        if (appWallAd != null) {
            // hasAvailableAd fetches the ad again and adds the isAvailable check, so nothing is
            // shown while the ad is still unavailable.
            if (hasAvailableAd()) {
                appWallAd.show();
            }
        }
     }


}
