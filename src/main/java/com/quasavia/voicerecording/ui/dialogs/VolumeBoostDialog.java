/*
 * Edits the volume boost: the switch turns boost on or off in preferences at once, and the seekbar
 * picks a factor from 0.5 to 4.0 in steps of 0.001. The factor is held in actualValue and shown
 * with two decimals. It is written to preferences only on dismiss, and only while the seekbar is
 * enabled. The seekbar is enabled only while boost is on. actualValue starts from the stored
 * factor, so closing without moving the seekbar saves it unchanged.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AppPreferences;

import java.util.Locale;

// Dialog to change settings for volume boost
public class VolumeBoostDialog extends AppCompatDialog {

    private SwitchCompat mSwitch;
    private AppCompatSeekBar mSeekbar;
    private TextView mDbView;
    /**
     * The factor waiting to be saved, on the 0.5..4.0 scale; it changes only through the seekbar
     * listener.
     */
    private float actualValue = 0.0f;
    private AppCompatButton mOKButton;

    public VolumeBoostDialog(@NonNull Context context) {
        super(context);
    }

    public VolumeBoostDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected VolumeBoostDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        // Back and outside touches also reach here through cancel. With boost switched off the
        // seekbar is disabled, so any seekbar change is dropped rather than saved.
        if (mSeekbar.isEnabled())
            AppPreferences.getInstance(getContext()).setBoostValue(actualValue);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_boost);
        // Loaded before the listener exists, so dismiss has the stored factor even if the seekbar
        // is never touched.
        actualValue = AppPreferences.getInstance(getContext()).getBoostValue();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.5f);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mSwitch = findViewById(R.id.boosterSwitch);
        mSeekbar = findViewById(R.id.boosterSeekBar);
        mDbView = findViewById(R.id.dbView);
        mOKButton = findViewById(R.id.boostOkButton);

        mSwitch.setChecked(AppPreferences.getInstance(getContext()).isBoost());
        mSeekbar.setEnabled(AppPreferences.getInstance(getContext()).isBoost());
        // Seekbar range 0..3500 maps to a boost factor of 0.5..4.0
        mSeekbar.setMax(3500);
        // Inverse of the listener's mapping, truncated by the cast. A stored 1.25 gives (1.25 -
        // 0.5) * 1000 = 750.
        mSeekbar.setProgress((int)((AppPreferences.getInstance(getContext()).getBoostValue()-0.5f)*1000));
        // Uses the default locale, so the decimal separator follows the device, for example "1,25"
        // in some locales.
        mDbView.setText(String.format(Locale.getDefault(),"%.2f",AppPreferences.getInstance(getContext()).getBoostValue()));

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Position 0 gives 0.5, 750 gives 1.25, and 3500 gives 4.0.
                actualValue = (i/1000.0f)+0.5f;
                mDbView.setText(String.format(Locale.getDefault(),"%.2f",actualValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppPreferences.getInstance(getContext()).setBoost(b);
                // The enabled state is read back from the preference just written, so the seekbar
                // matches the saved boost flag.
                mSeekbar.setEnabled(AppPreferences.getInstance(getContext()).isBoost());
            }
        });
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing through OK goes through the same dismiss as back and outside touches, so
                // it saves under the same rule.
                dismiss();
            }
        });
    }
}
