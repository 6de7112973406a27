/*
 * Adapts a Mintegral splash handler to the ad chain. show checks readiness, then launches
 * MatrixAdActivity with a MIntegralSplashCallback that receives both the activity's lifecycle and
 * the splash events. That callback builds a black full-screen container and shows the splash in
 * it. It relays show success, failure and dismissal to the ChainCallback, finishes the activity on
 * failure or dismissal, and releases the handler in onDestroy.
 */
package com.android.matrixad.appopen2;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.android.matrixad.MatrixAdActivity;
import com.android.matrixad.chain.core.ChainAdProvider;
import com.android.matrixad.chain.api.core.ChainCallback;
import com.android.matrixad.util.Logger;
import com.mintegral.msdk.out.MTGSplashHandler;
import com.mintegral.msdk.out.MTGSplashShowListener;

public class MIntegralAppOpenAd implements ChainAdProvider {

    private final MTGSplashHandler handler;

    public MIntegralAppOpenAd(MTGSplashHandler handler) {
        this.handler = handler;
    }

    @Override
    public void show(Activity activity, ChainCallback callback) {
        // Readiness needs both a handler and the handler's own isReady. Otherwise the callback
        // gets onFailed and no activity starts.
        if (isReady()) {
            MatrixAdActivity.launch(activity, new MIntegralSplashCallback(handler, callback));
        } else {
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    @Override
    public boolean isReady() {
        return handler != null && handler.isReady();
    }

    /**
     * A single instance serves as both the lifecycle listener and the splash listener, so the
     * activity captured in onCreate is the one the splash callbacks finish.
     */
    private static final class MIntegralSplashCallback implements MatrixAdActivity.LifecycleListener, MTGSplashShowListener {

        /**
         * Null until onCreate runs. A splash event arriving before then would find it null, which
         * the checks below allow for.
         */
        private Activity activity;
        private final MTGSplashHandler handler;
        private final ChainCallback listener;

        private MIntegralSplashCallback(MTGSplashHandler handler, ChainCallback listener) {
            this.handler = handler;
            this.listener = listener;
        }

        @Override
        public void onCreate(Activity activity) {
            this.activity = activity;
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setBackgroundColor(Color.BLACK);
            // Lets the container pad itself for the system bars.
            frameLayout.setFitsSystemWindows(true);
            activity.setContentView(frameLayout);

            if (handler != null) {
                handler.setSplashShowListener(this);
                handler.show(frameLayout);
            } else {
                activity.finish();
            }
        }

        @Override
        public void onStart(Activity activity) {
            // NO - OP
        }

        @Override
        public void onResume(Activity activity) {
            // NO - OP
        }

        @Override
        public void onPause(Activity activity) {
            // NO - OP
        }

        @Override
        public void onStop(Activity activity) {
            // NO - OP
        }

        @Override
        public void onDestroy(Activity activity) {
            // Releases the splash handler when the hosting activity is destroyed, whether it ended
            // by failure, dismissal or otherwise.
            if (handler != null) {
                handler.onDestroy();
            }
        }

        @Override
        public void onShowFailed(String error) {
            Logger.log("MIntegralAppOpenAd onShowFailed error = " + error);
            // The chain learns of the failure before the empty black screen is closed.
            if (listener != null) {
                listener.onFailed();
            }
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onShowSuccessed() {
            if (listener != null) {
                listener.onShown();
            }
        }

        @Override
        public void onDismiss(int type) {
            // The dismiss type is not used. Every dismissal reports onDismissed and closes the
            // screen.
            if (listener != null) {
                listener.onDismissed();
            }
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onAdTick(long millisUntilFinished) {
            // NO - OP
        }

        @Override
        public void onAdClicked() {
            // NO - OP
        }
    }
}
