/*
 * Edits the skip-silence settings: a switch turns the feature on or off, and a seekbar picks the
 * threshold from 0 to 90 dB. The switch saves on each change. The seekbar saves on each change
 * after it is restored, and dismiss saves its position once more. Listeners are attached in an
 * order that keeps the restore steps in onCreate from saving the seekbar value back.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AppPreferences;

public class NoiseThresholdDialog extends Dialog {

    private SwitchCompat noiseSwitch;
    private AppCompatSeekBar thresholdSeekbar;
    private TextView thresholdText;
    private AppCompatButton closeButton;

    public NoiseThresholdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        // Every close passes through here, including back and outside touches, since Dialog.cancel
        // calls dismiss. The current position is saved then. It relies on thresholdSeekbar having
        // been found in onCreate.
        AppPreferences.getInstance(getContext()).setSkipSilenceValue(thresholdSeekbar.getProgress());
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_noise);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.5f);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        noiseSwitch = findViewById(R.id.noiseSwitch);
        thresholdSeekbar = findViewById(R.id.thresholdSeekBar);
        thresholdText = findViewById(R.id.thresholdView);
        closeButton = findViewById(R.id.noiseCloseButton);

        // Attached before setChecked below. Restoring a true value therefore fires it and writes
        // the same value back. The seekbar's enabled state is read back from the preference rather
        // than taken from b.
        noiseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppPreferences.getInstance(getContext()).setSkipSilence(b);
                thresholdSeekbar.setEnabled(AppPreferences.getInstance(getContext()).isSkipSilence());
            }
        });

        noiseSwitch.setChecked(AppPreferences.getInstance(getContext()).isSkipSilence());
        thresholdSeekbar.setEnabled(AppPreferences.getInstance(getContext()).isSkipSilence());

        // The label is set from the stored value directly, because the seekbar listener is
        // attached later and does not fire for the restore.
        thresholdText.setText(String.format("%d dB",AppPreferences.getInstance(getContext()).getSkipSilenceValue()));

        // Progress is the dB value itself, with no offset or scaling: position 40 shows "40 dB".
        thresholdSeekbar.setMax(90);
        thresholdSeekbar.setProgress(AppPreferences.getInstance(getContext()).getSkipSilenceValue());

        // Attached after setProgress, so restoring the stored threshold does not fire it or write
        // it back.
        thresholdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                thresholdText.setText(String.format("%d dB",i));
                AppPreferences.getInstance(getContext()).setSkipSilenceValue(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
