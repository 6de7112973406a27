/*
 * Renders a banner from the AdFamily content loader. loadAd inflates a layout with an icon, title,
 * body and call-to-action button, sizes it from adSize and requests contents. The first content
 * returned is bound to the views, reported as loaded, and starts a 45-second refresh loop posted
 * on the view. destroy removes the pending task and sets view to null; this ends the loop, and any
 * loader callback that arrives later stops without binding.
 */
package com.android.matrixad.banner.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.adfamily.loader.AdFamilyContent;
import com.android.library.adfamily.loader.AdFamilyLoader;
import com.android.library.adfamily.loader.AdFamilyLoaderCallback;
import com.android.library.admatrix.R;
import com.android.matrixad.banner.BannerAd;
import com.android.matrixad.unit.AdType;
import com.android.matrixad.util.Logger;

import java.util.ArrayList;

/**
 * Family network Banner Ad(Adapter)
 */

public class FamilyBanner extends BannerAd {
    private View view;
    private boolean hasAd;

    private ImageView iconView;
    private TextView titleView;
    private TextView bodyView;
    private Button ctaButton;

    public FamilyBanner(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return view;
    }

    private void bindContent(final AdFamilyContent content) {
        // A null view here means destroy ran while the request was still pending.
        if (content == null || view == null) {
            if (adListener != null)
                adListener.onAdFailedToLoad();
            return;
        }
        content.loadIcon(iconView);

        titleView.setText(content.getTitle());
        bodyView.setText(content.getDescription());
        ctaButton.setText(content.getCallToAction());

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.open(context);

                if (adListener != null)
                    adListener.onAdClicked();
            }
        });

        if (adListener != null)
            adListener.onAdLoaded();
        // The view is made visible after the listener is told; each successful bind then restarts
        // the 45-second timer, and if the first load returns nothing no timer is started.
        view.setVisibility(View.VISIBLE);

        // 刷新广告
        scheduleRefresh();
    }

    private void requestAd() {
        if (view == null) {
            return;
        }
        AdFamilyLoader.loadContents(new AdFamilyLoaderCallback() {
            @Override
            public void onContentsLoaded(ArrayList<AdFamilyContent> adFamilyContents) {
                // Only the first content is shown; a null or empty list is reported as a failure
                // instead.
                if (adFamilyContents != null && adFamilyContents.size() > 0) {
                    bindContent(adFamilyContents.get(0));
                } else {
                    if (adListener != null) {
                        hasAd = false;
                        adListener.onAdFailedToLoad();
                    }
                }
            }
        });
    }

    @Override
    public void destroy() {
        Logger.log("FamilyBanner destroy()");
        if (view != null) {
            Logger.log("FamilyBanner removeCallbacks()");
            view.removeCallbacks(refreshTask);
        }
        this.view = null;
        this.adListener = null;
    }

    @Override
    public void loadAd() {
        // A unit of another type is only logged, and loading continues.
        if (adUnit.getType() != AdType.FAMILY) {
            Logger.log("FamilyBanner need Family Banner unit!!!");
        }
        view = LayoutInflater.from(context).inflate(R.layout.family_banner, null);

        iconView = (ImageView) view.findViewById(R.id.family_icon);
        titleView = (TextView) view.findViewById(R.id.family_title);
        bodyView = (TextView) view.findViewById(R.id.family_body);
        ctaButton = (Button) view.findViewById(R.id.family_action);

        sizeViews();

        requestAd();
    }

    private void sizeViews() {
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        // The icon is a square whose side is the banner height, e.g. a getHeightPixels of 150
        // gives a 150 by 150 icon; the container then takes the full ad width and height.
        lp.width = adSize.getHeightPixels();
        lp.height = adSize.getHeightPixels();
        iconView.setLayoutParams(lp);

        View root = view.findViewById(R.id.family_container);
        ViewGroup.LayoutParams rlp = root.getLayoutParams();
        rlp.width = adSize.getWidthPixels();
        rlp.height = adSize.getHeightPixels();
        root.setLayoutParams(rlp);
    }
    /**
     * how long ( 45 * 1000 ) time reload ad
     */
    protected Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // isShown also checks every ancestor and whether the view is attached, so a banner
            // inside a hidden or detached parent skips the reload but keeps its timer.
            if (view != null && view.isShown() && view.getVisibility() == View.VISIBLE) {
                Logger.log("Family Ad View reload");
                // Load request
                requestAd();
            } else {
                Logger.log("Family Ad View not visible to reload try again " + 45 * 1000 + "ms");
            }

            // Both branches reschedule, so the task keeps running every 45 seconds until destroy
            // removes it.
            scheduleRefresh();
        }
    };
    protected void scheduleRefresh() {
        if (view != null) {
            // Removing any pending post first keeps only one refresh queued when a bind and the
            // timer overlap.
            view.removeCallbacks(refreshTask);
            int refreshTime = 45;
            view.postDelayed(refreshTask, refreshTime * 1000);
        }
    }
}
