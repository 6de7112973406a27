package com.android.matrixad.chain.api.core;

/**
 * What became of a ChainAdProvider's full-screen ad once show was called.
 */
public interface ChainCallback {
    void onShown();

    void onDismissed();

    void onFailed();
}
