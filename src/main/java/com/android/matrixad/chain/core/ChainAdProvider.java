package com.android.matrixad.chain.core;

import android.app.Activity;

/**
 * A source of ads that loads into an Activity and reports its result through an AdCallback.
 */
public interface ChainAdProvider {
    boolean isReady();

    void load(Activity activity, AdCallback callback);
}
