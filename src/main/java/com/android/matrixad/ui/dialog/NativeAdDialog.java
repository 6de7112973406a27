/*
 * Confirmation dialog with confirm and cancel actions reported through an optional Callback, plus
 * a container that shows a native ad built from units set beforehand. loadAds builds a new
 * NativeAdView with the big native layout, replaces the container's contents with it, and shows or
 * hides the container depending on whether the ad loads or fails. setAdUnits must come before
 * loadAds for the units to be used.
 */
package com.android.matrixad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.library.admatrix.R;
import com.android.matrixad.AdListener2;
import com.android.matrixad.nativeloader.NativeAdView;
import com.android.matrixad.nativeloader.inflate.NativeLayoutType;
import com.android.matrixad.nativeloader.inflate.NativeViewBuilder;
import com.android.matrixad.unit.AdUnit;

import java.util.List;

public class NativeAdDialog extends Dialog implements View.OnClickListener {

    /**
     * Notified on confirm or cancel taps; neither tap dismisses the dialog by itself.
     */
    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    private final Context context;
    private final FrameLayout adContainer;
    private final TextView confirmView;
    private final TextView cancelView;
    private List<AdUnit> adUnits;
    private Callback callback;

    public NativeAdDialog(@NonNull Context context) {
        super(context, R.style.MatrixAdDialog);
        this.context = context;
        setContentView(R.layout.dialog_native_ad_confirm);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        TextView titleView = findViewById(R.id.confirm_dialog_title);
        confirmView = findViewById(R.id.confirm_dialog_confirm);
        confirmView.setOnClickListener(this);
        cancelView = findViewById(R.id.confirm_dialog_cancel);
        cancelView.setOnClickListener(this);
        adContainer = findViewById(R.id.confirm_dialog_ad_container);
        findViewById(R.id.confirm_dialog_close).setOnClickListener(this);
    }

    /**
     * Each call makes a new NativeAdView and drops the previous one from the container; it uses
     * the list reference held at the moment of the call.
     */
    public void loadAds() {
        NativeAdView nativeAdView = new NativeAdView(getContext());
        nativeAdView.setAdUnits(adUnits);
        nativeAdView.setNativeContentView(NativeViewBuilder.create(context, NativeLayoutType.BIG_NATIVE_3)
                .build());
        nativeAdView.setAdListener(new AdListener2() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed() {
                adContainer.setVisibility(View.GONE);
            }
        });
        // Loading starts before the view is attached; the listener shows or hides the container
        // once the result arrives.
        nativeAdView.loadAds();
        adContainer.removeAllViews();
        adContainer.addView(nativeAdView);
    }

    public void setAdUnits(List<AdUnit> units) {
        adUnits = units;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Dispatches by view id: the close view dismisses, while confirm and cancel only call the
     * callback when one is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_dialog_close) {
            dismiss();
        } else if (v.getId() == R.id.confirm_dialog_confirm) {
            if (callback != null) {
                callback.onConfirm();
            }
        } else if (v.getId() == R.id.confirm_dialog_cancel) {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }
}
