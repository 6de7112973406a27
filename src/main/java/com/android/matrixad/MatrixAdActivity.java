package com.android.matrixad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Full-screen host for ads that draw into an Activity of their own (native and Mintegral app-open
 * ads). launch hands a LifecycleListener to the next instance, which passes it every lifecycle
 * call and lets it fill the screen.
 */
public class MatrixAdActivity extends Activity {

    public interface LifecycleListener {
        void onCreate(Activity activity);

        void onStart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);
    }

    /**
     * Set by launch and taken by the instance that starts next.
     */
    private static LifecycleListener pendingListener;
    private LifecycleListener listener;

    public static void launch(Activity activity, LifecycleListener listener) {
        pendingListener = listener;
        activity.startActivity(new Intent(activity, MatrixAdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        pendingListener = null;
        // A recreated instance has no listener left to show, so it closes.
        if (listener == null) {
            finish();
            return;
        }
        listener.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (listener != null) {
            listener.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        if (listener != null) {
            listener.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (listener != null) {
            listener.onStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            listener.onDestroy(this);
        }
        super.onDestroy();
    }
}
