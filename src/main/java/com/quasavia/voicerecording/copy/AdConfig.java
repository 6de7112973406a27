/*
 * Reads string parameters from Firebase Remote Config through one lazily created shared instance.
 * Creating the instance sets up the client, registers in-app defaults from an XML resource and
 * starts a fetch-and-activate. getRemoteValue then reads the current value for a key, so callers
 * see the defaults until a fetch has been activated.
 */
package com.quasavia.voicerecording.copy;

import com.quasavia.voicerecording.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class AdConfig {
    /**
     * Each of these fields is a parameter name to pass to getRemoteValue; AppPreferences reads
     * callRecorderPackageKey to look up an installed package.
     */
    public static String mintegralAppIdKey = "voice_recorder_mintegral_app_id";
    public static String mintegralAppKeyKey = "voice_recorder_mintegral_app_key";
    public static String bannerAdUnitKey = "voice_recorder_banner_ad_unit";
    public static String interstitialAdUnitKey = "voice_recorder_interstitial_ad_unit";
    public static String triggerAdUnitKey = "voice_recorder_trigger_ad_unit";
    public static String nativeSplashAdUnitKey = "voice_recorder_native_splash_ad_unit";
    public static String nativeListenTabAdUnitKey = "voice_recorder_native_listen_tab_ad_unit";
    public static String nativeExitAdUnitKey = "voice_recorder_native_exit_ad_unit";
    public static String nativeDialogPopupUnitKey = "voice_recorder_native_dialog_popup_unit";
    public static String nativeSettingAdUnitKey = "voice_recorder_native_setting_ad_unit";
    public static String openAppAdUnitKey = "voice_recorder_open_app_ad_unit";
    public static String callRecorderPackageKey = "voice_recorder_call_recorder_package_name";
    private static AdConfig instance;

    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    private AdConfig() {
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // 3600 seconds, so fetches made within an hour of the last one are served from cached
        // values.
        long cacheExpiration = 3600;
        configSettings.setMinimumFetchIntervalInSeconds(cacheExpiration);
        remoteConfig.setConfigSettingsAsync(configSettings.build());
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The returned task is not awaited, so the constructor returns before any fetched values
        // are active.
        remoteConfig.fetchAndActivate();
    }

    private String fetchRemoteValue(String key) {
        return remoteConfig.getString(key);
    }

    /**
     * Replaces the shared instance every time it is called, which reruns the settings, defaults
     * and fetch.
     */
    public static void resetInstance() {
        instance = new AdConfig();
    }

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public static String getRemoteValue(String key) {
        return getInstance().fetchRemoteValue(key);
    }
}
