// Stand-in for Meta Audience Network AdView: a banner that loads one placeholder, an indigo strip saying "Audience Network".
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdViewLoadConfig buildLoadAdConfig() {
        return new AdViewLoadConfig();
    }

    /**
     * Answers on the main looper: an empty placement id fails, any other id shows the placeholder
     * at the size's height.
     */
    public void loadAd(AdViewLoadConfig config) {
        adListener = config.listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                // This stub fails only for an empty placement id, with code 1001; the real
                // Audience Network fetches over the network and can fail for any id.
                if (TextUtils.isEmpty(placementId)) {
                    adListener.onError(AdView.this, new AdError(1001, "No fill"));
                    return;
                }
                TextView text = new TextView(getContext());
                text.setText("Audience Network");
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
                text.setBackgroundColor(0xFF3949AB);
                int height = (int) (adSize.height * getResources().getDisplayMetrics().density + 0.5f);
                removeAllViews();
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                adListener.onAdLoaded(AdView.this);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
        removeAllViews();
    }

    /**
     * Both the builder and the built config.
     */
    public static class AdViewLoadConfig {
        private AdListener listener;

        public AdViewLoadConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return this;
        }
    }
}
