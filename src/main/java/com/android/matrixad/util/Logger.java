package com.android.matrixad.util;

import android.util.Log;

/**
 * Debug log of the ad library, under the tag "MatrixAd".
 */
public class Logger {
    private static final String TAG = "MatrixAd";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
