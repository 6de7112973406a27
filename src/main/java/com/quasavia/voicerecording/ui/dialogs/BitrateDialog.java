/*
 * Lets the user pick a recording bitrate from the AppPreferences.bitrates table with a seekbar
 * whose position is the table index. The label follows the seekbar through its change listener. OK
 * stores the index and sets quality to 3. Cancel, back and outside touches close without saving.
 * Default only moves the seekbar to index 4. onCreate attaches the listener before moving to the
 * stored index, so the label is filled in on opening.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AppPreferences;

public class BitrateDialog extends AppCompatDialog {

    private AppCompatButton mButtonOK;
    private AppCompatButton mButtonCancel;
    private AppCompatButton mButtonDefault;
    private AppCompatSeekBar mSeekbar;
    private TextView mBirateView;

    public BitrateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bitrate);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.5f);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mButtonOK = findViewById(R.id.okButton);
        mButtonCancel = findViewById(R.id.cancelButton);
        mButtonDefault = findViewById(R.id.defaultButton);
        mSeekbar = findViewById(R.id.bitrateSeekbar);
        mBirateView = findViewById(R.id.bitrateIndicator);
        // Max is the last valid index, so every position indexes the table: with a table of 8
        // rates the seekbar runs 0..7.
        mSeekbar.setMax(AppPreferences.bitrates.length-1);

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // i is the table index, so the label shows the rate stored at that index, not the
                // seekbar position itself.
                mBirateView.setText(String.format("%d kpbs",AppPreferences.bitrates[i]));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only OK writes to preferences. The index and quality 3 are saved in the same
                // click, so picking a bitrate here always leaves quality at 3.
                AppPreferences.getInstance(getContext()).setBitrateIndex(mSeekbar.getProgress());
                AppPreferences.getInstance(getContext()).setQuality(3);
                dismiss();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mButtonDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only moves the seekbar, and the listener then updates the label. Nothing is
                // saved unless OK follows. This needs a table of at least five entries.
                mSeekbar.setProgress(4);
            }
        });

        // Runs after the listener is attached, so that moving to the stored index updates the
        // label. Index 0 is where the seekbar already stands and fires no change, so the label
        // is set here as well.
        mSeekbar.setProgress(AppPreferences.getInstance(getContext()).getBitrateIndex());;
        mBirateView.setText(String.format("%d kpbs",AppPreferences.bitrates[mSeekbar.getProgress()]));
    }
}
