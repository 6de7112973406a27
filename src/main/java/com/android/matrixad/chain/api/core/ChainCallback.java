package com.android.matrixad.chain.api.core;

/**
 * What became of a ChainAdProvider's full-screen ad once load was asked to show it.
 */
public interface ChainCallback {
    void onShown();

    void onDismissed();

    void onFailed();
}
