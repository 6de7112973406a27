/*
 * Settings page for recording options: encoder, sample rate, bitrate, the persistent notification,
 * a floating record control and silent mode. onViewCreated finds the views, builds the encoder
 * list, attaches listeners and fills the subtitles from AppPreferences, in that order, because the
 * subtitles index into the list. Each toggle writes its preference and, where needed, sends an
 * action string to AudioService. Toggles that need a system permission first open the matching
 * settings screen, and onActivityResult settles the preference afterwards. Dialogs are followed by
 * a subtitle refresh when they close, and on detach the host activity reloads its settings UI.
 */
package com.quasavia.voicerecording.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.activities.SettingActivity;
import com.quasavia.voicerecording.entities.EncoderOption;
import com.quasavia.voicerecording.services.AudioService;
import com.quasavia.voicerecording.ui.SettingItemView;
import com.quasavia.voicerecording.ui.dialogs.BitrateDialog;
import com.quasavia.voicerecording.ui.dialogs.EncoderDialog;

import java.util.ArrayList;
import java.util.List;

public class AdvancedFragment extends Fragment {

    private SettingItemView mItemSamplerate;

    private SettingItemView mItemBitrate;

    private SettingItemView mItemEncoding;

    private SettingItemView mItemNotification;

    /**
     * Encoder choices, in the order the stored extension index refers to. Index 0 is WAV and index
     * 4 is 3GP, so reordering the list changes what saved indexes mean.
     */
    public final List<EncoderOption> items = new ArrayList<>();
    private SettingItemView mItemRecordHead;
    /**
     * This code and NOTIFY_POLICY_REQUEST_CODE tell onActivityResult which of the two permission
     * screens has returned.
     */
    private final int OVERLAY_REQUEST_CODE = 12344;
    private SettingItemView mItemSilentMode;
    private final int NOTIFY_POLICY_REQUEST_CODE = 12355;

    public AdvancedFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advanced, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_REQUEST_CODE) {
            // The runtime overlay check exists only from API 23 on. Below that, the record-head
            // listener never opens this screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When granted, the switch is turned on and its listener stores the choice and
                // shows the floating view. When denied, the preference and switch are turned off.
                if (Settings.canDrawOverlays(getContext())) {
                    mItemRecordHead.setActivated(true);
                } else {
                    AppPreferences.getInstance(getContext()).setRecordHead(false);
                    mItemRecordHead.setActivated(false);
                }
            }
        }
        // If access was granted, only the preference is written and the switch is left as the user
        // set it. If access was denied, both the preference and the switch are turned off.
        if (requestCode == NOTIFY_POLICY_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    AppPreferences.getInstance(getContext()).setSilentMode(true);
                } else {
                    AppPreferences.getInstance(getContext()).setSilentMode(false);
                    mItemSilentMode.setActivated(false);
                }
            }

        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mItemEncoding = view.findViewById(R.id.item_encoder);
        mItemSamplerate = view.findViewById(R.id.item_samplerate);
        mItemBitrate = view.findViewById(R.id.item_bitrate);
        mItemNotification = view.findViewById(R.id.item_notification);

        mItemRecordHead = view.findViewById(R.id.item_recordhead);
        mItemSilentMode = view.findViewById(R.id.item_silent_mode);

        // initList must run before refreshSubtitles, because the encoder subtitle indexes into
        // items.
        initList();
        initFunction();

        refreshSubtitles();
    }

    private void initFunction() {
        mItemEncoding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEncoderSelector();
            }
        });

        mItemSamplerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSamplerateDialog();
            }
        });

        mItemBitrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBitrateDialog();
            }
        });

        // The initial switch state is taken from the stored preference.
        mItemNotification.setActivated(AppPreferences.getInstance(getContext()).isNotification());
        mItemNotification.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance(getContext()).setNotification(isChecked);

                // Re-reads the value just stored, so the service action matches it:
                // "create_foreground" when on, "remove_foreground" when off.
                if (AppPreferences.getInstance(getContext()).isNotification())
                    getContext().startService(new Intent(getContext(), AudioService.class).setAction("create_foreground"));
                else
                    getContext().startService(new Intent(getContext(), AudioService.class).setAction("remove_foreground"));
            }
        });

        mItemRecordHead.setActivated(AppPreferences.getInstance(getContext()).isRecordHead());
        mItemRecordHead.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The API check short-circuits, so canDrawOverlays is called only from API 23 on.
                // Without overlay permission, the system screen for this package opens and the
                // preference is left untouched until onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getContext().getPackageName()));
                    startActivityForResult(intent, OVERLAY_REQUEST_CODE);
                    // The switch is forced off while permission is pending; onActivityResult turns
                    // it on if permission is granted.
                    mItemRecordHead.setActivated(false);
                } else {
                    // The choice is stored first, because sendToggleFloatingViewIntent reads the
                    // preference to choose between show and hide.
                    AppPreferences.getInstance(getContext()).setRecordHead(isChecked);
                    sendToggleFloatingViewIntent();

                }
            }
        });

        mItemSilentMode.setActivated(AppPreferences.getInstance(getContext()).isSilentMode());
        mItemSilentMode.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Only turning silent mode on needs notification policy access. Turning it
                    // off, or turning it on with access already granted, stores the choice
                    // directly; otherwise the preference waits for onActivityResult.
                    if (isChecked && !notificationManager.isNotificationPolicyAccessGranted()) {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivityForResult(intent, NOTIFY_POLICY_REQUEST_CODE);
                    } else {
                        AppPreferences.getInstance(getContext()).setSilentMode(isChecked);
                    }
                } else {
                    // Below API 23 there is no policy access to request, so the choice is stored
                    // as it is.
                    AppPreferences.getInstance(getContext()).setSilentMode(isChecked);
                }
            }
        });
    }

    private void initList() {
        // Clearing first keeps the list at five entries when the view is created again while this
        // fragment instance is kept.
        items.clear();
        EncoderOption waveEncoderItem = new EncoderOption("WAV (PCM)", "Analog quality", "10MB/min");
        items.add(waveEncoderItem);

        EncoderOption flacEncoderItem = new EncoderOption("FLAC", "Lossless quality", "9MB/min");
        items.add(flacEncoderItem);

        EncoderOption m4aEncoderItem = new EncoderOption("M4A (AAC)", "High quality with lower size", "3MB/min");
        items.add(m4aEncoderItem);

        EncoderOption mp3EncoderItem = new EncoderOption("MP3 (LAME)", "Good quality with small size", "1MB/min");
        items.add(mp3EncoderItem);

        EncoderOption tgpEncoderItem = new EncoderOption("3GP (AMR-NB)", "Acceptable quality with smallest size", "0.6M/min");
        items.add(tgpEncoderItem);
    }

    private void refreshSubtitles() {
        // Each subtitle uses a stored index into a table: the encoder list, the sample_rates array
        // resource, or AppPreferences.bitrates. The stored indexes must stay within those tables.
        mItemEncoding.setSubtitle(items.get(AppPreferences.getInstance(getContext()).getExtensionIndex()).title);
        mItemSamplerate.setSubtitle(getResources().getStringArray(R.array.sample_rates)[AppPreferences.getInstance(getContext()).getSampleRateIndex()]);
        mItemBitrate.setSubtitle(String.format("%d kbps", AppPreferences.bitrates[AppPreferences.getInstance(getContext()).getBitrateIndex()]));
    }

    private void sendToggleFloatingViewIntent() {
        // Decides from the stored preference, not from the switch, which action string
        // AudioService receives.
        if (AppPreferences.getInstance(getContext()).isRecordHead()) {
            getContext().startService(new Intent(getContext(), AudioService.class).setAction("show_floating_view"));
        } else {
            getContext().startService(new Intent(getContext(), AudioService.class).setAction("hide_floating_view"));
        }
    }

    private void showBitrateDialog() {
        BitrateDialog dialog = new BitrateDialog(getContext(), R.style.AppTheme);
        // Subtitles are re-read from preferences every time the dialog closes, however it was
        // closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                refreshSubtitles();
            }
        });
        dialog.show();
    }

    private void showEncoderSelector() {
        EncoderDialog dialog = new EncoderDialog(getContext(), R.style.AppTheme, items);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                refreshSubtitles();
            }
        });
        dialog.show();
    }

    private void showSamplerateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.DialogTheme));
        // Preselects the stored sample-rate index. A tap stores the new index, also stores quality
        // 3, refreshes the subtitles and closes the dialog.
        builder.setSingleChoiceItems(R.array.sample_rates, AppPreferences.getInstance(getContext()).getSampleRateIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppPreferences.getInstance(getContext()).setSampleRateIndex(i);
                AppPreferences.getInstance(getContext()).setQuality(3);
                refreshSubtitles();
                dialogInterface.dismiss();
            }
        });
        builder.setTitle(getResources().getString(R.string.choose_samplerate));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDetach() {
        // Afterwards the host, which must be a SettingActivity for the cast to succeed, reloads
        // its settings UI.
        super.onDetach();
        ((SettingActivity) getActivity()).reloadSettingUI();
    }
}
