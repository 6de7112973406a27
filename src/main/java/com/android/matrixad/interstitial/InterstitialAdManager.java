/*
 * Picks one interstitial provider per ad unit and offers load, readiness and show for whichever ad
 * the chain controller currently holds. The controller is built around this host in the
 * constructor. loadAd starts it and release resets it. As a ChildAdHost, the class supplies the
 * unit list and the listener, builds a provider for a unit in createChildAd and starts that
 * provider's load in bindChildAd. isAdReady and show both fetch the current ad from the controller
 * and do nothing useful when it holds none.
 */
package com.android.matrixad.interstitial;

import android.app.Activity;
import android.content.Context;

import com.android.matrixad.AdListener2;
import com.android.matrixad.interstitial.provider.AdMobInterstitial;
import com.android.matrixad.interstitial.provider.FamilyInterstitial;
import com.android.matrixad.interstitial.provider.FanInterstitial;
import com.android.matrixad.interstitial.provider.MintegralInterstitial;
import com.android.matrixad.chain.host.AdChainController;
import com.android.matrixad.chain.host.ChildAd;
import com.android.matrixad.chain.host.ChildAdHost;
import com.android.matrixad.unit.AdUnit;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdManager implements ChildAdHost {

    private final Context context;
    private List<AdUnit> adUnits = new ArrayList<>();
    private AdListener2 listener;
    private final AdChainController adHolder;
    private boolean autoReload;

    public InterstitialAdManager(Context context) {
        this.context = context;
        adHolder = new AdChainController(this);
    }

    /**
     * AD_MOB, FAN and MINTEGRAL map to their own providers. Every other type falls back to the
     * Family provider, which only logs a type mismatch instead of throwing.
     */
    private BaseInterstitialAd createProvider(AdUnit adUnit) {
        switch (adUnit.getType()) {
            case AD_MOB:
                return new AdMobInterstitial(context);
            case FAN:
                return new FanInterstitial(context);
            case MINTEGRAL:
                return new MintegralInterstitial(context);
            default:
                return new FamilyInterstitial(context);
        }
    }

    @Override
    public ChildAd createChildAd(AdUnit adUnit) {
        BaseInterstitialAd ad = createProvider(adUnit);
        ad.setAdUnit(adUnit);
        // The flag is copied when the ad is created, so a later setAutoReload only affects ads
        // created after it.
        ad.setAutoReload(autoReload);
        return ad;
    }

    @Override
    public void bindChildAd(ChildAd childAd) {
        childAd.loadAd();
    }

    public boolean isAdReady() {
        BaseInterstitialAd ad = adHolder.getAd(BaseInterstitialAd.class);
        return ad != null && ad.isReady();
    }

    public void loadAd() {
        adHolder.start();
    }

    public void release() {
        adHolder.reset();
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    public void setAdUnits(List<AdUnit> adUnits) {
        this.adUnits = adUnits;
    }

    @Override
    public AdListener2 getAdListener() {
        return listener;
    }

    @Override
    public List<AdUnit> getAdUnits() {
        return adUnits;
    }

    public void setAutoReload(boolean autoReload) {
        this.autoReload = autoReload;
    }

    public void show(Activity activity){
        BaseInterstitialAd ad = adHolder.getAd(BaseInterstitialAd.class);
        if (ad != null && ad.isReady()) {
            ad.show(activity);
        }
    }
}
