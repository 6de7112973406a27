/*
 * Serves app-open ads from native ad units by running a native ad manager for the unit. Load and
 * failure events go from that manager straight to this loader's listener, while each view factory
 * it delivers is wrapped as an app-open provider for the chain callback. destroy clears its own
 * references, then detaches and destroys the manager.
 */
package com.android.matrixad.appopen.loader;

import android.content.Context;

import com.android.matrixad.appopen.activity.NativeAppOpenAd;
import com.android.matrixad.nativeloader.NativeAdManager;
import com.android.matrixad.chain.nativead.NativeViewFactory;
import com.android.matrixad.chain.nativead.NativeViewFactoryCallback;
import com.android.matrixad.util.Logger;

public class NativeAppOpenLoader extends AppOpenLoader {

    private NativeAdManager nativeLoader;

    public NativeAppOpenLoader(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        Logger.log("NativeAppOpenAdLoader destroy() for " + adUnit.getType());
        adListener = null;
        callback = null;
        if (nativeLoader != null) {
            // Listener and callback are detached before destroy so the manager cannot call back
            // into a loader that has been torn down.
            nativeLoader.setAdListener(null);
            nativeLoader.setAdCallback(null);
            nativeLoader.destroy();
        }
    }

    @Override
    public void loadAd() {
        nativeLoader = new NativeAdManager(context);
        nativeLoader.setAdUnit(adUnit);
        // The listener is handed over as it is at this moment; a later setAdListener call does not
        // reach a manager already created.
        nativeLoader.setAdListener(adListener);
        nativeLoader.setAdCallback(new NativeViewFactoryCallback() {
            @Override
            public void acceptFactory(NativeViewFactory factory) {
                Logger.log("NativeAppOpenAdLoader onUnifiedNativeAdLoaded unit(" +
                        adUnit.getType() + ", " + adUnit.getId() + ")");
                if (callback != null) {
                    callback.setProvider(new NativeAppOpenAd(factory));
                }
            }
        });
        nativeLoader.start();
    }
}
