package com.dalravik.library.util;

import android.util.Log;

/**
 * Logging data at certain places
 */
public class Logger {
    private static String TAG = "audio-library";
    /**
     * Every method checks this flag itself, so nothing reaches Log while it is false, even through
     * the WithTag variants.
     */
    private static boolean enabled = false;

    public static void debug(String val) {
        if (enabled) {
            debugWithTag(TAG, val);
        }
    }

    public static void debugWithTag(String tag, String val) {
        if (enabled) {
            Log.d(tag, val);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            infoWithTag(TAG, msg);
        }
    }

    public static void debugThread(String methodName, String msg) {
        if (enabled) {
            Log.d(TAG, formatMessage(methodName, msg));
        }
    }

    public static void warn(String val) {
        if (enabled) {
            warnWithTag(TAG, val);
        }
    }

    public static void infoWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void warnWithTag(String tag, String val) {
        if (enabled) {
            Log.w(tag, val);
        }
    }

    /**
     * Builds "{thread}[method] msg", for example "{main}[start] ready".
     */
    private static String formatMessage(String methodName, String msg) {
        return new StringBuffer().append("{").append(Thread.currentThread().getName()).append("}")
                .append("[").append(methodName).append("] ").append(msg).toString();
    }
}
