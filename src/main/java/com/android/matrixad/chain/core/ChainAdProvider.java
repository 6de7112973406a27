package com.android.matrixad.chain.core;

import android.app.Activity;

import com.android.matrixad.chain.api.core.ChainCallback;

/**
 * A source of ads that shows in an Activity and reports its result through a ChainCallback.
 */
public interface ChainAdProvider {
    boolean isReady();

    void show(Activity activity, ChainCallback callback);
}
