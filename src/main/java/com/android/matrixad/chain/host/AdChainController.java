/*
 * Walks a host's ordered ad unit list, creating one child ad per supported unit and moving on when
 * the host returns no child, the unit is unsupported or the child reports onAdFailedToLoad. Only
 * one child is kept: a new one destroys the previous one before the host binds it. Other child
 * callbacks go to the host's listener as fetched at that moment, and running out of units calls
 * that listener's onAdFailed.
 */
package com.android.matrixad.chain.host;

import com.android.matrixad.AdListener2;
import com.android.matrixad.unit.AdUnit;
import com.android.matrixad.util.Logger;

import java.util.List;

public class AdChainController {
    private ChildAd currentAd;
    private AdUnit currentUnit;
    private final ChildAdHost host;

    public AdChainController(ChildAdHost host) {
        this.host = host;
    }

    /**
     * A null current gives units.get(0); otherwise the result is the element after current's
     * indexOf position, and a unit not found (-1) also gives index 0. E.g. with three units and
     * current at index 2, index 3 is out of range and null is returned.
     */
    private AdUnit findNextUnit(AdUnit current, List<AdUnit> units) {
        if (units != null && units.size() > 0) {
            if (current == null) {
                return units.get(0);
            }
            int index = units.indexOf(current);
            index = index + 1;
            if (index < units.size()) {
                return units.get(index);
            }
        }
        Logger.log("No AdUnit Next");
        return null;
    }

    private void loadUnit(AdUnit adUnit) {
        // A null child counts as a failure; the old child is destroyed only once a replacement
        // exists.
        ChildAd ad = host.createChildAd(adUnit);
        if (ad != null) {
            destroyCurrentAd();
            currentAd = ad;
            currentAd.setAdListener(createListener());
            host.bindChildAd(currentAd);
        } else {
            loadNextUnit();
        }
    }

    private void loadNextUnit() {
        List<AdUnit> adUnits = host.getAdUnits();
        AdUnit next = findNextUnit(currentUnit, adUnits);
        AdListener2 listener = host.getAdListener();
        if (next != null) {
            Logger.log("Load Next Child Ad chanel = "
                    + next.getType()
                    + ", unit = " + next.getId());
            // Set even for unsupported units so the recursive call looks past them.
            currentUnit = next;
            if (next.isSupported()) {
                loadUnit(next);
            } else {
                loadNextUnit();
                Logger.log("Not support chanel = "
                        + next.getType()
                        + ", unit = " + next.getId());
            }
        } else {
            // Units exhausted: the last child, if any, stays alive; only the listener is told.
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    }

    private AdListener2 createListener() {
        return new AdListener2() {
            @Override
            public void onAdOpened() {
                AdListener2 listener = host.getAdListener();
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdClosed() {
                AdListener2 listener = host.getAdListener();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad() {
                // Load failures are not forwarded; the chain tries the next unit instead.
                loadNextUnit();
            }

            @Override
            public void onAdClicked() {
                AdListener2 listener = host.getAdListener();
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                AdListener2 listener = host.getAdListener();
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdLoaded() {
                AdListener2 listener = host.getAdListener();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdCompleted() {
                AdListener2 listener = host.getAdListener();
                if (listener != null) {
                    listener.onAdCompleted();
                }
            }
        };
    }

    /**
     * Returns the current child when it is an instance of adClass, else null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAd(Class<T> adClass) {
        if (currentAd != null && adClass.isAssignableFrom(currentAd.getClass())) {
            return (T) currentAd;
        }
        return null;
    }

    /**
     * Reset clears currentUnit so the search restarts at the first unit.
     */
    public void start() {
        reset();
        loadNextUnit();
    }

    public void reset() {
        destroyCurrentAd();
        currentUnit = null;
    }

    private void destroyCurrentAd() {
        if (currentAd != null) {
            currentAd.destroy();
        }
        currentAd = null;
    }
}
