/*
 * Runs the skip-silence page of the quick filter. A switch turns skipping on or off, and a seek
 * bar sets the threshold in dB. Both are read from and written straight to AppPreferences. Views
 * are looked up in onViewCreated, then filled and wired in onResume, so every resume reloads the
 * stored values. Changes are reported to the QuickFilterListener given through setListener so the
 * host can apply them; while it is null, reporting is skipped.
 */
package com.quasavia.voicerecording.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.interfaces.QuickFilterListener;

public class QuickFilterSkipSilenceFragment extends Fragment {
    private TextView mSilenceTextView;
    private SwitchCompat mSilenceSwitch;
    private AppCompatSeekBar mSilenceSeekbar;
    /**
     * Null until setListener is called; every callback checks it before use.
     */
    private QuickFilterListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skip_silence, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSilenceSwitch = view.findViewById(R.id.btn_silence);
        mSilenceSeekbar = view.findViewById(R.id.silence_seekbar);
        mSilenceTextView = view.findViewById(R.id.silence_textview);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On later resumes a listener is already attached, but the state set here equals the
        // stored one, so no change event fires and nothing is written back.
        mSilenceSwitch.setChecked(AppPreferences.getInstance(getActivity()).isSkipSilence());
        mSilenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance(getActivity()).setSkipSilence(isChecked);
                if (listener != null) {
                    listener.onQuickFilterUpdate();
                }
                // The seek bar is enabled only while skipping is on, so the threshold cannot be
                // edited while it would have no effect.
                mSilenceSeekbar.setEnabled(AppPreferences.getInstance(getActivity()).isSkipSilence());
            }
        });

        mSilenceTextView.setText(String.format("%d dB", AppPreferences.getInstance(getActivity()).getSkipSilenceValue()));
        mSilenceSeekbar.setEnabled(AppPreferences.getInstance(getActivity()).isSkipSilence());
        // The max is set before the progress so a stored value is clamped to 0..90 rather than to
        // the default max.
        mSilenceSeekbar.setMax(90);
        mSilenceSeekbar.setProgress(AppPreferences.getInstance(getActivity()).getSkipSilenceValue());
        mSilenceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in onResume also fires this callback with fromUser false; the check
                // keeps that from writing back.
                if (fromUser) {
                    AppPreferences.getInstance(getActivity()).setSkipSilenceValue(progress);
                    mSilenceTextView.setText(String.format("%d dB", AppPreferences.getInstance(getActivity()).getSkipSilenceValue()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The host is notified once per drag, on release, rather than on every step, and
                // only while skipping is on.
                if (listener != null && AppPreferences.getInstance(getActivity()).isSkipSilence()) {
                    listener.onQuickFilterUpdate();
                }
            }
        });
    }

    public void setListener(QuickFilterListener listener) {
        this.listener = listener;
    }
}
