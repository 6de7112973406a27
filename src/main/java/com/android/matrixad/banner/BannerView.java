/*
 * A FrameLayout that shows one banner at a time from a list of ad units, leaving the sequencing to
 * an AdChainController that holds this view as its ChildAdHost. The host methods supply the units
 * and listener and build one network adapter per unit; bindChildAd loads that adapter and swaps
 * its view in as the only child. Units, size and listener should be set before refresh starts the
 * controller. Destroy runs by default when the view leaves the window, and after it no further
 * children are built.
 */
package com.android.matrixad.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.matrixad.AdListener2;
import com.android.matrixad.banner.network.AdMobBanner;
import com.android.matrixad.banner.network.FamilyBanner;
import com.android.matrixad.banner.network.FanBanner;
import com.android.matrixad.banner.network.MIntegralBanner;
import com.android.matrixad.chain.host.AdChainController;
import com.android.matrixad.chain.host.ChildAd;
import com.android.matrixad.chain.host.ChildAdHost;
import com.android.matrixad.chain.size.AdSize2;
import com.android.matrixad.unit.AdUnit;
import com.android.matrixad.unit.AdUnitFactory;
import com.android.matrixad.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Multiple banner ads aggregation view, using FrameLayout container.
 */
public class BannerView extends FrameLayout implements ChildAdHost {

    private List<AdUnit> adUnits = new ArrayList<>();
    private AdSize2 adSize = AdSize2.BANNER;
    private AdListener2 adListener;

    private final AdChainController lifecycle = new AdChainController(this);

    private boolean autoDestroyed = true;

    /**
     * Once true, createChildAd returns null and later destroy calls do nothing, so the teardown
     * runs at most once.
     */
    private boolean destroyed = false;

    public BannerView(@NonNull Context context) {
        this(context, null);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Create Ad by type
     *
     * @param adUnit AdUnit
     * @return BannerAd for the unit's network, Family banner for any other type.
     */
    private BannerAd createBannerAd(AdUnit adUnit) {
        // FAMILY and any type not listed share the default branch, so an unknown type still yields
        // a FamilyBanner instead of null.
        switch (adUnit.getType()) {
            case AD_MOB:
                return new AdMobBanner(getContext());
            case FAN:
                return new FanBanner(getContext());
            case MINTEGRAL:
                return new MIntegralBanner(getContext());
            case FAMILY:
            default:
                return new FamilyBanner(getContext());
        }
    }

    @Override
    public ChildAd createChildAd(AdUnit adUnit) {
        if (destroyed)
            return null;
        BannerAd bannerAd = createBannerAd(adUnit);
        if (bannerAd != null){
            bannerAd.setAdUnit(adUnit);
            // BANNER unless setAdsSize was called before refresh.
            bannerAd.setAdSize(adSize);
        }
        return bannerAd;
    }

    @Override
    public void bindChildAd(ChildAd ad) {
        // loadAd must come first because each adapter creates its view inside loadAd; calling
        // getView before it would return null.
        ad.loadAd();

        if (ad instanceof BannerAd) {
            // Clearing first keeps at most one banner in the frame when the controller binds the
            // next unit.
            removeAllViews();
            addView(((BannerAd) ad).getView());
        }
    }

    public void destroy() {
        if (!destroyed) {
            Logger.log("Banner destroy");
            destroyed = true;
            lifecycle.reset();
        }
    }

    public void refresh() {
        lifecycle.start();
    }

    @Override
    public AdListener2 getAdListener() {
        return adListener;
    }

    @Override
    public List<AdUnit> getAdUnits() {
        return adUnits;
    }

    /**
     * @return ads size
     */
    public AdSize2 getAdsSize() {
        return adSize;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the default true, leaving the window destroys the view for good;
        // setAutoDestroyed(false) keeps it usable across detach and reattach.
        if (autoDestroyed)
            destroy();
    }

    /**
     * Set event ad listener
     *
     * @param adListener AdListener2 event listener
     */
    public void setAdListener(AdListener2 adListener) {
        this.adListener = adListener;
    }

    /**
     * Set an ad unit.
     *
     * @param adUnit single ad unit
     */
    public void setAdUnit(AdUnit adUnit) {
        // singletonList gives a one-element list that cannot be changed.
        setAdUnits(Collections.singletonList(adUnit));
    }

    /**
     * Set ad units list
     *
     * @param adUnits List<AdUnit>
     */
    public void setAdUnits(List<AdUnit> adUnits) {
        this.adUnits = adUnits;
    }

    /**
     * Config ad's size
     *
     * @param adSize AdSize2
     */
    public void setAdsSize(AdSize2 adSize) {
        this.adSize = adSize;
    }

    /**
     * Set unit by string config
     *
     * @param ads String config
     */
    public void setAdsUnits(String ads) {
        // The string is parsed by AdUnitFactory, and the result replaces any earlier list.
        setAdUnits(AdUnitFactory.createAdUnits(ads));
    }

    public void setAutoDestroyed(boolean autoDestroyed) {
        this.autoDestroyed = autoDestroyed;
    }
}
