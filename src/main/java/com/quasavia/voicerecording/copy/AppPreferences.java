/*
 * Persists recorder and app settings in one private SharedPreferences file, whose name comes from
 * a string resource, behind a lazily created shared instance. Sample rate, bitrate and format are
 * stored as indexes into the static arrays, and getSampleRate, getBitrate and getExtension turn
 * those indexes into values. Quality and format setters rewrite the sample settings, so the order
 * of calls decides what is stored. Most setters commit synchronously, while the generic and
 * rate-me/call-recorder setters apply asynchronously.
 */
package com.quasavia.voicerecording.copy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.quasavia.voicerecording.R;

import java.util.Random;

public class AppPreferences {

    /**
     * Values in kbps; getBitrate multiplies the entry by 1000.
     */
    public static final int bitrates[] = {8, 16, 32, 64, 96, 128, 192, 256, 320};
    /**
     * Sample rates in hertz, highest first, selected by the stored "samplerate" index.
     */
    public static final int sampleRates[] = {48000, 44100, 32000, 22050, 16000, 11025, 8000};
    private static AppPreferences instance;
    /**
     * Indexed by the stored "extension" preference, which defaults to 0 (".wav").
     */
    public static final String[] extensions = {".wav", ".flac", ".m4a", ".mp3", ".3gp"};
    private SharedPreferences prefs;

    private AppPreferences(Context context) {
        this.prefs = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
    }

    /**
     * Only the first context passed is used to open the preferences; later contexts are ignored.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private boolean isCallRecorderInstalled(Context context) {
        try {
            // The package name comes from remote config; a successful lookup means the package is
            // installed, and NameNotFoundException means it is not.
            context.getPackageManager().getPackageInfo(AdConfig.getRemoteValue(AdConfig.callRecorderPackageKey), PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Returns true only when the package is absent, markCallRecorderTried was never called, at
     * least a day has passed since setLastCallRecorderTryTime, and a random coin flip comes up
     * true. The flip means two calls in a row can disagree.
     */
    public boolean shouldTryCallRecorder(Context context) {
        boolean installed = isCallRecorderInstalled(context);
        boolean triedRecently = prefs.getBoolean("key_try_call_recorder", false);
        long last_time_try_recorder = prefs.getLong("last_time_try_recorder", 0l);
        // canTryTime is true while fewer than 86,400,000 ms have passed; the result requires it to
        // be false. A missing timestamp reads as 0, which counts as long ago.
        boolean canTryTime = (System.currentTimeMillis() - last_time_try_recorder) < 24 * 60 * 60 * 1000;
        Random random = new Random();
        boolean showCallRecorder = random.nextBoolean();
        return !installed && !triedRecently && !canTryTime && showCallRecorder;
    }


    public boolean isSilentMode() {
        return prefs.getBoolean("silent_mode", false);
    }

    public boolean isSkipSilence() {
        return prefs.getBoolean("skipsilence", false);
    }

    public boolean isSortOrder() {
        return prefs.getBoolean("sort_order", true);
    }

    public boolean isStereo() {
        return prefs.getBoolean("stereo", false);
    }

    public boolean isWidgetCreated() {
        return prefs.getBoolean("key_widget_created", false);

    }


    public void setBooleanPref(String key, boolean setting) {
        prefs.edit().putBoolean(key, setting).apply();
    }

    public void setIntPref(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * With both keys removed, the getters fall back to index 1 (44100 Hz) and index 4 (96 kbps).
     */
    public void clearSampleSettings() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("samplerate");
        edit.remove("bitrate");
        edit.commit();
    }

    public void setBitrateIndex(int bitrateIndex) {
        prefs.edit().putInt("bitrate", bitrateIndex).commit();

    }

    /**
     * Marking Bluetooth unavailable also turns the Bluetooth preference off, so isBluetooth reads
     * false.
     */
    public void setBtAvailable(boolean bt_available) {
        prefs.edit().putBoolean("bt_available", bt_available).commit();
        if (!bt_available)
            setBluetooth(bt_available);
    }

    public void setBluetooth(boolean bt_enabled) {
        prefs.edit().putBoolean("bluetooth", bt_enabled).commit();
    }

    public void setBoost(boolean boost) {
        prefs.edit().putBoolean("boost", boost).commit();
    }


    public void setBoostValue(float boostvalue) {
        prefs.edit().putFloat("boostvalue", boostvalue).commit();
    }

    public void setFolder(String folder) {
        prefs.edit().putString("folder", folder).commit();

    }

    /**
     * Changing the format resets the sample rate and bitrate to their defaults.
     */
    public void setExtension(int extension) {
        prefs.edit().putInt("extension", extension).commit();
        clearSampleSettings();
    }

    public void setLastRateMeTime() {
        prefs.edit().putLong("last_time_rate_me", System.currentTimeMillis()).apply();
    }

    public void setLastCallRecorderTryTime() {
        prefs.edit().putLong("last_time_try_recorder", System.currentTimeMillis()).apply();
    }

    public void setNotification(boolean notification) {
        prefs.edit().putBoolean("notification", notification).commit();
    }


    public void setPlaySpeed(float speed) {
        prefs.edit().putFloat("play_speed", speed).commit();

    }

    public void setQuality(int quality) {
        prefs.edit().putInt("quality", quality).commit();
        // Values are indexes into sampleRates and bitrates
        switch (quality) {
            case 0:
                setSampleRateIndex(1);
                setBitrateIndex(8);
                break;
            case 1:
                setSampleRateIndex(4);
                setBitrateIndex(4);
                break;
            case 2:
                setSampleRateIndex(6);
                setBitrateIndex(1);
                break;
        }
    }

    public void setRateMeDone() {
        prefs.edit().putBoolean("key_rate_me", true).apply();
    }

    public void setRecordHead(boolean head) {
        prefs.edit().putBoolean("record_head", head).commit();
    }

    public void setRepeat(boolean repeat) {
        prefs.edit().putBoolean("repeat", repeat).commit();
    }

    public void setSampleRateIndex(int sampleRateIndex) {
        prefs.edit().putInt("samplerate", sampleRateIndex).commit();
    }


    public void setSilentMode(boolean silent_mode) {
        prefs.edit().putBoolean("silent_mode", silent_mode).commit();
    }

    public int getBitrateIndex() {
        // The default index 4 maps to 96 kbps.
        return prefs.getInt("bitrate", 4);
    }

    public void setSkipSilence(boolean skipsilence) {
        prefs.edit().putBoolean("skipsilence", skipsilence).commit();
    }


    public int getBitrate() {
        // Example: the default index 4 gives 96 * 1000 = 96000. The stored index must be between 0
        // and 8.
        return bitrates[getBitrateIndex()] * 1000;
    }

    public void setSkipSilenceValue(int skipsilence) {
        prefs.edit().putInt("skipsilencevalue", skipsilence).commit();
    }

    public boolean getBooleanPref(String pref, boolean defValue) {
        return prefs.getBoolean(pref, defValue);
    }

    public void setSortOrder(boolean sort_order) {
        prefs.edit().putBoolean("sort_order", sort_order).commit();
    }

    public float getBoostValue() {
        return prefs.getFloat("boostvalue", 0.5f);
    }

    public void setSort(int sort) {
        prefs.edit().putInt("sort", sort).commit();
    }

    /**
     * Defaults to the root of external storage.
     */
    public String getFolder() {
        return prefs.getString("folder", Environment.getExternalStorageDirectory()
                .getAbsolutePath());
    }

    public void setStereo(boolean stereo) {
        prefs.edit().putBoolean("stereo", stereo).commit();
    }

    public int getExtensionIndex() {
        return prefs.getInt("extension", 0);
    }

    public void setTheme(int theme) {
        prefs.edit().putInt("theme", theme).commit();
    }

    public String getExtension() {
        return extensions[getExtensionIndex()];
    }

    public void markCallRecorderTried() {
        prefs.edit().putBoolean("key_try_call_recorder", true).apply();

    }

    public void setWidgetCreated(boolean value) {
        prefs.edit().putBoolean("key_widget_created", value).commit();

    }

    public int getIntPref(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public int getNoOfRecords() {
        return prefs.getInt("no_of_record", 1);
    }

    public float getPlaySpeed() {
        return prefs.getFloat("play_speed", 1.0f);
    }


    public int getQuality() {
        return prefs.getInt("quality", 1);
    }


    public int getSampleRateIndex() {
        // The default index 1 maps to 44100 Hz.
        return prefs.getInt("samplerate", 1);
    }


    public int getSampleRate() {
        return sampleRates[getSampleRateIndex()];
    }

    public int getSkipSilenceValue() {
        return prefs.getInt("skipsilencevalue", 0);
    }

    public int getSort() {
        return prefs.getInt("sort", 1);
    }

    public int getTheme() {
        // The default is a style resource ID.
        return prefs.getInt("theme", R.style.MyTheme);
    }

    public void incrementRecordCount() {
        // Read-modify-write that starts from the default of 1, so the first call stores 2.
        prefs.edit().putInt("no_of_record", getNoOfRecords() + 1).commit();
    }

    public boolean isBtAvailable() {
        return prefs.getBoolean("bt_available", false);
    }

    public boolean isBluetooth() {
        return prefs.getBoolean("bluetooth", false);
    }

    public boolean isBoost() {
        return prefs.getBoolean("boost", false);
    }

    public boolean isNotification() {
        return prefs.getBoolean("notification", false);
    }


    public boolean isRecordHead() {
        return prefs.getBoolean("record_head", false);
    }

    public boolean isRepeat() {
        return prefs.getBoolean("repeat", false);
    }

    /**
     * Returns true until setRateMeDone is called, and only once a day has passed since
     * setLastRateMeTime. If no time was ever stored it reads as 0, so the result can be true at
     * once.
     */
    public boolean shouldRateMe() {
        boolean completed = prefs.getBoolean("key_rate_me", false);
        long last_time_rate_me = prefs.getLong("last_time_rate_me", 0l);
        boolean canTryTime = (System.currentTimeMillis() - last_time_rate_me) < 24 * 60 * 60 * 1000;
        return !completed && !canTryTime;

    }
}
