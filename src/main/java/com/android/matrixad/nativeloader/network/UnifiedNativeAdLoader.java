/*
 * Base class for the network loaders. Subclasses implement loadAd and report through
 * internalListener, which forwards each event to the external AdListener2 and, after a load or a
 * failure, posts refreshRunnable after refreshInterval seconds. The runnable calls loadAd again
 * when the host's RefreshCondition allows it, or else waits another interval, so one loader keeps
 * reloading until destroy or a null listener stops it. Reloads happen only with a positive
 * interval, a listener and a condition all set.
 */
package com.android.matrixad.nativeloader.network;

import android.content.Context;
import android.os.Handler;

import com.android.matrixad.AdListener2;
import com.android.matrixad.chain.nativead.NativeViewFactoryCallback;
import com.android.matrixad.chain.host.ChildAd;
import com.android.matrixad.util.Logger;
import com.android.matrixad.unit.AdUnit;

public abstract class UnifiedNativeAdLoader implements ChildAd {

    /**
     * The handler uses the constructing thread's Looper, so loaders must be built on a thread that
     * has one, and refreshes run on that thread.
     */
    private final Handler handler = new Handler();
    // Reloads only while the host allows it, otherwise waits for the next interval.
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // A null condition ends the cycle, because nothing is loaded and nothing is
            // rescheduled.
            if (refreshCondition != null) {
                if (refreshCondition.shouldRefresh() && adListener != null) {
                    // No reschedule happens here, because the next one comes from this load's
                    // success or failure callback.
                    loadAd();
                    return;
                } else {
                    scheduleRefresh();
                }
            }
        }
    };

    protected final Context context;
    protected AdUnit adUnit;

    private int refreshInterval = -1;
    private RefreshCondition refreshCondition;
    protected NativeViewFactoryCallback adCallback;
    private AdListener2 adListener;
    /**
     * Subclasses call this from SDK callbacks. destroy sets it to null, so they must check it
     * first.
     */
    protected AdListener2 internalListener = new AdListener2() {
        @Override
        public void onAdClicked() {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad() {
            Logger.log("IUnifiedNativeAdLoader onAdFailedToLoad()");
            if (adListener != null) {
                adListener.onAdFailedToLoad();
            }
            scheduleRefresh();
        }

        @Override
        public void onAdImpression() {
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            scheduleRefresh();
        }

        @Override
        public void onAdLeftApplication() {
            if (adListener != null) {
                adListener.onAdLeftApplication();
            }
        }

    };

    protected UnifiedNativeAdLoader(Context context) {
        this.context = context;
    }

    private void scheduleRefresh() {
        // For example, an interval of 30 posts after 30000 ms, while 0 or the default -1 disables
        // refresh.
        if (refreshInterval <= 0) return;
        if (adListener != null) {
            Logger.log("postAutoRefresh call");
            // Removing the pending refresh first keeps at most one queued even when load events
            // repeat.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, refreshInterval * 1000);
        }
    }


    @Override
    public void setAdListener(AdListener2 listener) {
        this.adListener = listener;
        // Clearing the listener also cancels a pending refresh, and scheduleRefresh will not post
        // another while it stays null.
        if (listener == null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public abstract void loadAd();

    @Override
    public void destroy() {
        // This line reads adUnit, so setAdUnit must be called before destroy.
        Logger.log("UnifiedNativeAdChildLoader destroy() for " + adUnit.getType());
        handler.removeCallbacks(refreshRunnable);
        refreshInterval = -1;
        adListener = null;
        refreshCondition = null;
        adCallback = null;
        internalListener = null;
    }

    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public void setRefreshCondition(RefreshCondition refreshCondition) {
        this.refreshCondition = refreshCondition;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }


    public void setAdCallback(NativeViewFactoryCallback callback) {
        adCallback = callback;
    }

    public interface RefreshCondition {
        boolean shouldRefresh();
    }
}
