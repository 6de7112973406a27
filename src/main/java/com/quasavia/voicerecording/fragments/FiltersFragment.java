/*
 * Settings page for recording filters, with a skip-silence row and a volume-boost row. A tap on
 * either row opens that row's dialog; this fragment itself reads and stores no values. The rows
 * are found and wired in onViewCreated, once for each view that is created.
 */
package com.quasavia.voicerecording.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.ui.SettingItemView;
import com.quasavia.voicerecording.ui.dialogs.NoiseThresholdDialog;
import com.quasavia.voicerecording.ui.dialogs.VolumeBoostDialog;

public class FiltersFragment extends Fragment {

    private SettingItemView mSkipSilenceItem;

    private SettingItemView mBoostItem;

    public FiltersFragment() {
    }

    /**
     * Both arguments are ignored. The result is the same as calling the no-argument constructor.
     */
    public static FiltersFragment newInstance(String param1, String param2) {
        FiltersFragment fragment = new FiltersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filters, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSkipSilenceItem = view.findViewById(R.id.item_skip_silence);
        mBoostItem = view.findViewById(R.id.item_boost);

        mSkipSilenceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, using the fragment's current context and the
                // AppTheme style.
                new NoiseThresholdDialog(getContext(), R.style.AppTheme).show();
            }
        });

        mBoostItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the skip-silence row, this builds a new dialog on each tap rather than
                // reusing one.
                new VolumeBoostDialog(getContext(), R.style.AppTheme).show();
            }
        });
    }
}
