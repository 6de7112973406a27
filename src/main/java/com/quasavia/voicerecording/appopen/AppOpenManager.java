/*
 * Shows an app-open ad when the user comes back to one of the listed screens. Constructing it
 * registers lifecycle callbacks and starts a load. onActivityPaused records the listed activity
 * being left, and onActivityResumed shows the ad only if the resumed activity matches that record,
 * unless skipNextAd() was called first. The ad is kept in appOpenAd, filled or cleared by the
 * loader callbacks and cleared after dismissal, which starts the next load. The showing and skip
 * flags are static, so every instance shares them.
 */
package com.quasavia.voicerecording.appopen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.matrixad.chain.core.AdChainLoader;
import com.android.matrixad.chain.core.ChainAdProvider;
import com.android.matrixad.chain.api.core.ChainCallback;
import com.android.matrixad.appopen.AdLoaderManager;
import com.android.matrixad.util.Logger;
import com.android.matrixad.unit.AdUnitFactory;
import com.quasavia.voicerecording.copy.AdConfig;
import com.quasavia.voicerecording.activities.ChooseFolderActivity;
import com.quasavia.voicerecording.activities.MainActivity;
import com.quasavia.voicerecording.activities.SettingActivity;

import java.util.Arrays;
import java.util.List;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "rec.debug";

    /**
     * Only these screens are recorded on pause and can consume a pending skip.
     */
    private static final List<Class<?>> activityClasses = Arrays.asList(MainActivity.class,
            SettingActivity.class, ChooseFolderActivity.class);

    private static boolean          adShowing            = false;
    private static boolean          skipNextAd           = false;
    /**
     * Null until the loader callback delivers an ad; reset to null after a failed load or after
     * dismissal.
     */
    private              ChainAdProvider appOpenAd            = null;
    private final        Application application;
    /**
     * Set on pause of a listed activity and cleared on every resume, so it lasts only from one
     * pause to the next resume.
     */
    public Class<?> lastActivityClass;
    private AdLoaderManager adLoader;

    public AppOpenManager(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        initAdLoader();
        // Loads ahead, so the first return to a listed screen finds an ad ready.
        loadAppOpenAd();
    }

    private void initAdLoader() {
        adLoader = new AdLoaderManager(application);
        // The ad unit comes from the remote config value under the open-app key, read once here.
        adLoader.setAdUnit(AdUnitFactory.create(AdConfig.getRemoteValue(AdConfig.openAppAdUnitKey)));
    }

    private boolean isListedActivity(Activity activity) {
        for (Class<?> activityClass : activityClasses) {
            // isAssignableFrom is true when the listed class is the activity's own class or a
            // subclass of it.
            if (activity.getClass().isAssignableFrom(activityClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag is consumed by the next resume of a listed activity, which then skips the ad check.
     */
    public static void skipNextAd() { //dat co bo qua ad tiep theo
        skipNextAd = true;
    }

    public void loadAppOpenAd() {
        // A held ad is kept while ads are enabled; otherwise the loader gets a new callback.
        if (isAdAvailable() && AppOpenSettings.getInstance().isEnabled()) {
            return;
        }
        // This callback is where loading sets appOpenAd: reset clears it after a failed load,
        // setProvider stores the delivered ad.
        adLoader.setChildAdLoader(new AdChainLoader() {
            @Override
            public void reset() {
                Log.d(TAG, "onAppOpenAdFailedToLoad");
                appOpenAd = null;
            }

            @Override
            public void setProvider(ChainAdProvider ad) {
                Log.d(TAG, "onAppOpenAdLoaded = " + ad.getClass().getName());
                appOpenAd = ad;
            }
        });
    }

    /**
     * Check if ad exists.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable(@NonNull final Activity activity) {
        // If the app open ad is already showing, do not show the ad again.
        if (adShowing || appOpenAd == null || !appOpenAd.isReady() || !AppOpenSettings.getInstance()
                .isEnabled()) {
            Logger.log("AppOpenManager Can not show ad.");
            // Each refused show requests a load; for an ad that exists but is not ready yet,
            // loadAppOpenAd returns early and keeps it while ads are enabled.
            loadAppOpenAd();
            return;
        }
        Logger.log("AppOpenManager Will show ad.");
        appOpenAd.show(activity, new ChainCallback() {
            @Override
            public void onDismissed() {
                // Clearing the ad before reloading makes loadAppOpenAd install a fresh callback
                // instead of returning early.
                appOpenAd = null;
                adShowing = false;
                loadAppOpenAd();
                Logger.log("onAdDismissedFullScreenContent()");

            }

            @Override
            public void onFailed() {
                Logger.log("onAdFailedToShowFullScreenContent()");
            }

            @Override
            public void onShown() {
                // Set only once the ad is on screen, it blocks another show until onDismissed
                // resets it.
                adShowing = true;
                Logger.log("onAdShowedFullScreenContent()");

            }
        });
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity,
                                  @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (isListedActivity(activity)) {
            lastActivityClass = activity.getClass();
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Log.d(TAG, "onActivityResumed " + activity.getLocalClassName());
        // A pending skip is consumed by the first listed activity to resume, with no ad shown.
        if (isListedActivity(activity) && skipNextAd) {
            skipNextAd = false;
        } else {
            // Shows the ad only when the resumed activity's class is assignable from the class
            // recorded at pause, e.g. MainActivity paused by leaving the app and then resumed on
            // return.
            if (lastActivityClass != null && activity.getClass().isAssignableFrom(lastActivityClass)) {
                showAdIfAvailable(activity);
            }
        }
        // Cleared on every resume, so a record cannot carry over past the next resumed activity.
        lastActivityClass = null;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity,
                                            @NonNull Bundle outState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }
}
