// Stand-in for Mintegral MTGBannerView: a banner that loads one placeholder, an orange strip saying "Mintegral".
package com.mintegral.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner that fills itself with one tappable placeholder on load and reports taps as clicks;
 * with no listener it shows nothing.
 */
public class MTGBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String unitId;
    private BannerAdListener listener;

    public MTGBannerView(Context context) {
        super(context);
    }

    /**
     * Only the unit id is kept; the size and placement id are ignored, unlike Mintegral, which
     * sizes the banner from BannerSize.
     */
    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
    }

    /**
     * The close button setting is ignored here.
     */
    public void setAllowShowCloseBtn(boolean allow) {
    }

    /**
     * The stand-in loads once and does not refresh.
     */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main looper: an empty unit id fails, any other id shows the placeholder.
     */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    listener.onLoadFailed("no fill for an empty unit id");
                    return;
                }
                TextView text = new TextView(getContext());
                text.setText("Mintegral");
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
                text.setBackgroundColor(0xFFEF6C00);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                });
                removeAllViews();
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onLoadSuccessed();
            }
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        removeAllViews();
    }
}
