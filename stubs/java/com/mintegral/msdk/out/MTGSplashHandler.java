// Stand-in for Mintegral MTGSplashHandler: a splash (app-open) ad drawn as an orange "Mintegral" screen that counts down, skipped by a tap.
package com.mintegral.msdk.out;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A splash ad that must be preloaded before each show; show then counts down once a second through
 * tick and ends in a single dismiss.
 */
public class MTGSplashHandler {
    /** onDismiss types: skipped by a tap, or the countdown ran out. */
    private static final int DISMISS_SKIPPED = 1;
    private static final int DISMISS_TIMEOUT = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private final int countdown;
    private MTGSplashLoadListener loadListener;
    private MTGSplashShowListener showListener;
    private boolean ready;
    private boolean dismissed;

    /**
     * The placement id and canSkip are ignored, so a tap always skips, even when canSkip is false.
     */
    public MTGSplashHandler(String placementId, String unitId, boolean canSkip, int countdown) {
        this.unitId = unitId;
        this.countdown = countdown;
    }

    public void setSplashLoadListener(MTGSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MTGSplashShowListener listener) {
        showListener = listener;
    }

    /**
     * Answers on the main looper: an empty unit id fails, any other id loads a placeholder.
     */
    public void preLoad() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    loadListener.onLoadFailed("no fill for an empty unit id", 1);
                } else {
                    ready = true;
                    loadListener.onLoadSuccessed(1);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Fills the container, ticks every second and dismisses when the countdown ends or on a tap.
     */
    public void show(ViewGroup container) {
        if (!ready) {
            if (showListener != null) {
                showListener.onShowFailed("not ready");
            }
            return;
        }
        ready = false;
        final TextView text = new TextView(container.getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(0xFFEF6C00);
        // A tap dismisses as skipped and is never reported through onAdClicked.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(DISMISS_SKIPPED);
            }
        });
        container.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (showListener != null) {
            showListener.onShowSuccessed();
        }
        tick(text, countdown);
    }

    private void tick(final TextView text, final int seconds) {
        if (dismissed) {
            return;
        }
        if (seconds <= 0) {
            dismiss(DISMISS_TIMEOUT);
            return;
        }
        text.setText("Mintegral app open\n(tap to skip, " + seconds + ")");
        if (showListener != null) {
            showListener.onAdTick(seconds * 1000L);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(text, seconds - 1);
            }
        }, 1000);
    }

    private void dismiss(int type) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        if (showListener != null) {
            showListener.onDismiss(type);
        }
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        loadListener = null;
        showListener = null;
    }
}
