/*
 * Builds one native-ad loader per ad unit for a chain controller and hands it the view callback,
 * refresh interval and refresh condition stored here. The setters only record values.
 * createChildAd copies them into each new loader, so a setter called after a loader exists does
 * not reach that loader. selectLoader picks the network-specific subclass from the unit's type,
 * and bindChildAd starts a load on the loader it is given. start hands control to the controller,
 * and destroy tears down the loader the controller currently returns.
 */
package com.android.matrixad.nativeloader;

import android.content.Context;

import com.android.matrixad.AdListener2;
import com.android.matrixad.chain.nativead.NativeViewFactoryCallback;
import com.android.matrixad.chain.host.AdChainController;
import com.android.matrixad.chain.host.ChildAd;
import com.android.matrixad.chain.host.ChildAdHost;
import com.android.matrixad.nativeloader.network.AdMobNativeAdLoader;
import com.android.matrixad.nativeloader.network.FamilyNativeAdLoader;
import com.android.matrixad.nativeloader.network.FanNativeAdLoader;
import com.android.matrixad.nativeloader.network.MintegralNativeAdLoader;
import com.android.matrixad.nativeloader.network.UnifiedNativeAdLoader;
import com.android.matrixad.unit.AdUnit;

import java.util.Collections;
import java.util.List;

public class NativeAdManager implements ChildAdHost {
    private final AdChainController componentHolder;
    private final Context context;

    private List<AdUnit> adUnits;
    private UnifiedNativeAdLoader.RefreshCondition refreshCondition;
    private int refreshInterval;
    private NativeViewFactoryCallback adCallback;
    private AdListener2 adListener;

    public NativeAdManager(Context context) {
        this.context = context;
        this.componentHolder = new AdChainController(this);
    }


    /**
     * Any type other than AD_MOB, MINTEGRAL or FAN, FAMILY included, falls through to the Family
     * loader, and each call returns a new instance.
     */
    private UnifiedNativeAdLoader selectLoader(AdUnit adUnit) {
        switch (adUnit.getType()) {
            case AD_MOB:
                return new AdMobNativeAdLoader(context);
            case MINTEGRAL:
                return new MintegralNativeAdLoader(context);
            case FAN:
                return new FanNativeAdLoader(context);
            default:
                return new FamilyNativeAdLoader(context);
        }
    }

    @Override
    public ChildAd createChildAd(AdUnit adUnit) {
        // Each loader gets a snapshot of the current settings. The ad listener is not set on the
        // loader here.
        UnifiedNativeAdLoader ad = selectLoader(adUnit);
        ad.setAdUnit(adUnit);
        ad.setAdCallback(adCallback);
        ad.setRefreshInterval(refreshInterval);
        ad.setRefreshCondition(refreshCondition);
        return ad;
    }

    @Override
    public void bindChildAd(ChildAd childAd) {
        childAd.loadAd();
    }

    public void destroy() {

        // Only the loader the controller returns for UnifiedNativeAdLoader is destroyed. When it
        // returns none, nothing happens.
        UnifiedNativeAdLoader ad = componentHolder.getAd(UnifiedNativeAdLoader.class);
        if (ad != null) {
            ad.destroy();
        }
    }

    public void start() {
        componentHolder.start();
    }

    public void setAdListener(AdListener2 adListener) {
        this.adListener = adListener;
    }


    public void setAdUnit(AdUnit adUnit) {
        setAdUnits(Collections.singletonList(adUnit));
    }

    @Override
    public AdListener2 getAdListener() {
        return adListener;
    }

    @Override
    public List<AdUnit> getAdUnits() {
        return adUnits;
    }

    public void setAdUnits(List<AdUnit> adUnits) {
        this.adUnits = adUnits;
    }

    public void setRefreshCondition(UnifiedNativeAdLoader.RefreshCondition refreshCondition) {
        this.refreshCondition = refreshCondition;
    }

    /**
     * The value is in seconds. Zero or less turns auto refresh off in the loaders created
     * afterwards.
     */
    public void setRefreshInterval(int seconds) {
        refreshInterval = seconds;
    }

    public void setAdCallback(NativeViewFactoryCallback adCallback) {
        this.adCallback = adCallback;
    }

}
