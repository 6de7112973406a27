/*
 * Dialog that fetches a native ad into its container and forwards the outcome to an outer
 * listener. The constructor builds a full-width window that cancels on an outside touch and wires
 * the close button to dismiss. Each loadNativeAd call creates a fresh ad view in a fixed big
 * layout, starts it loading and replaces the container's content with it. Ad units must be set
 * before loadNativeAd because they are read at that moment, whereas the outer listener field is
 * read only when a result arrives.
 */
package com.android.matrixad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.android.library.admatrix.R;
import com.android.matrixad.AdListener2;
import com.android.matrixad.nativeloader.NativeAdView;
import com.android.matrixad.nativeloader.inflate.NativeLayoutType;
import com.android.matrixad.nativeloader.inflate.NativeViewBuilder;
import com.android.matrixad.unit.AdUnit;

import java.util.List;

/**
 * Dialog that shows a native ad.
 */

public class NativeAdDialog extends Dialog {
    private final Context context;

    private final FrameLayout adContainer;
    private List<AdUnit> adUnits;
    private AdListener2 adListener;
    /**
     * The view of the latest loadNativeAd call. Results of earlier calls are dropped.
     */
    private NativeAdView currentAdView;

    public NativeAdDialog(@NonNull Context context) {
        super(context, R.style.MatrixAdDialog);
        this.context = context;
        setContentView(R.layout.dialog_native_ad);

        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // getWindow can return null, so the full-width layout is applied only when a window
            // exists.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.native_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adContainer = findViewById(R.id.native_dialog_ad_container);
    }

    public void loadNativeAd() {
        NativeAdView nativeAdView = new NativeAdView(getContext());
        currentAdView = nativeAdView;
        nativeAdView.setAdUnits(adUnits);
        NativeViewBuilder builder = NativeViewBuilder.create(context, NativeLayoutType.BIG_NATIVE_7);
        nativeAdView.setNativeContentView(builder.build());
        nativeAdView.setAdListener(new AdListener2() {
            @Override
            public void onAdFailed() {
                // Example: if loadNativeAd runs twice, a late failure from the first view finds
                // currentAdView pointing at the second and is dropped, so it cannot hide the
                // container the newer view is using.
                if (nativeAdView != currentAdView) {
                    return;
                }
                adContainer.setVisibility(View.GONE);
                if (adListener != null) {
                    adListener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded() {
                if (nativeAdView != currentAdView) {
                    return;
                }
                // The container is shown on success and hidden on failure, so a dialog opened
                // after a failure has no empty ad area.
                adContainer.setVisibility(View.VISIBLE);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
        // Loading starts before the view is attached; removeAllViews then drops any earlier view
        // so only the newest one sits in the container.
        nativeAdView.loadAds();
        adContainer.removeAllViews();
        adContainer.addView(nativeAdView);
    }

    public void setAdListener(AdListener2 adListener) {
        this.adListener = adListener;
    }

    public void setAdUnits(List<AdUnit> adUnits) {
        this.adUnits = adUnits;
    }

}
