/*
 * Quick panel for the volume boost filter. A switch turns boost on or off, and a seek bar sets its
 * strength, shown with two decimals. Both controls read and write AppPreferences directly and
 * notify an optional QuickFilterListener so the owner can apply the change. Views are found in
 * onViewCreated, while state and listeners are set in onResume, so the controls re-sync with the
 * stored preferences every time the fragment resumes.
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
import com.quasavia.voicerecording.interfaces.QuickFilterListener;
import com.quasavia.voicerecording.copy.AppPreferences;

import java.util.Locale;

public class QuickFilterBoostFragment extends Fragment {

    private AppCompatSeekBar mBoostSeekbar;
    private TextView mBoostTextView;

    private SwitchCompat mBoostSwitch;

    private QuickFilterListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_filter_boost, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mBoostSwitch.setChecked(AppPreferences.getInstance(getActivity()).isBoost());
        // A switch change stores the choice, notifies the listener right away and enables or
        // disables the seek bar to match the stored flag.
        mBoostSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppPreferences.getInstance(getActivity()).setBoost(b);
                if (listener!=null) listener.onQuickFilterUpdate();
               mBoostSeekbar.setEnabled(AppPreferences.getInstance(getActivity()).isBoost());
            }
        });

        mBoostTextView.setText(String.format(Locale.getDefault(),"%.2f",AppPreferences.getInstance(getActivity()).getBoostValue()));

        // progress 0..3500 maps to a boost value of 0.5..4.0
        mBoostSeekbar.setEnabled(AppPreferences.getInstance(getActivity()).isBoost());
        mBoostSeekbar.setMax(3500);
        // For example, a stored boost of 1.5 gives progress (1.5 - 0.5) * 1000 = 1000. The int
        // cast truncates toward zero.
        mBoostSeekbar.setProgress((int) ((AppPreferences.getInstance(getActivity()).getBoostValue() - 0.5f) * 1000));
        mBoostSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags store a value, so the setProgress call above does not write
                // back. For example, progress 2000 stores 2000 / 1000 + 0.5 = 2.5.
                if (b) {
                    AppPreferences.getInstance(getActivity()).setBoostValue((i / 1000f) + 0.5f);
                    mBoostTextView.setText(String.format(Locale.getDefault(),"%.2f",AppPreferences.getInstance(getActivity()).getBoostValue()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Strength changes reach the listener once per drag, on release, and only while
                // boost is on.
                if (listener!=null) {
                    if (AppPreferences.getInstance(getActivity()).isBoost())
                    listener.onQuickFilterUpdate();
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBoostSwitch = view.findViewById(R.id.boost_switch);
        mBoostSeekbar = view.findViewById(R.id.boost_seekbar);
        mBoostTextView = view.findViewById(R.id.boost_value_view);
    }

    /**
     * A null listener means changes are stored in preferences without anyone being notified.
     */
    public void setListener(QuickFilterListener listener) {
        this.listener = listener;
    }
}
