/*
 * Chain provider that is ready whenever a native ad factory was supplied. On show, it launches
 * MatrixAdActivity with a NativeAppOpenActivity that renders the ad and reports to the given
 * callback. Readiness depends only on the final factory field, so it does not change after
 * showing.
 */
package com.android.matrixad.appopen.activity;

import android.app.Activity;

import com.android.matrixad.MatrixAdActivity;
import com.android.matrixad.chain.core.ChainAdProvider;
import com.android.matrixad.chain.api.core.ChainCallback;
import com.android.matrixad.chain.nativead.NativeViewFactory;

public class NativeAppOpenAd implements ChainAdProvider {

    private final NativeViewFactory nativeAd;

    public NativeAppOpenAd(NativeViewFactory nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public boolean isReady() {
        return nativeAd != null;
    }

    @Override
    public void show(Activity activity, ChainCallback callback) {
        MatrixAdActivity.launch(activity, new NativeAppOpenActivity(nativeAd, callback));
    }
}
