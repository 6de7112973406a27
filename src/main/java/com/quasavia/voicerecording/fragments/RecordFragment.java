/*
 * Drives the recording screen. It builds a file name, starts, pauses, resumes, stops or cancels
 * recording through MainActivity, and switches the layout between an idle state (editable name,
 * remaining storage estimate) and a recording state (fixed name, timer, pitch graph, status
 * icons). The AudioService reports back through the RecordingListener callbacks; updateGraph,
 * updateDuration and onFinishRecording hand their work to the UI thread. guiInit tracks whether
 * the recording layout is current: initRecordUI sets it, refreshRecordState and onPause clear it,
 * and updateDuration rebuilds the layout whenever it is clear. A sliding quick-filter panel hosts
 * filter pages that report back through QuickFilterListener.
 */
package com.quasavia.voicerecording.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.matrixad.AdListener2;
import com.android.matrixad.chain.size.AdSize2;
import com.android.matrixad.unit.AdUnitFactory;
import com.android.matrixad.banner.BannerView;
import com.dalravik.library.ui.PitchView;
import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.activities.MainActivity;
import com.quasavia.voicerecording.adapters.QuickFilterAdapter;
import com.quasavia.voicerecording.copy.AdConfig;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.copy.DurationFormatter;
import com.quasavia.voicerecording.copy.FileUtils;
import com.quasavia.voicerecording.appopen.AppOpenSettings;
import com.quasavia.voicerecording.interfaces.QuickFilterListener;
import com.quasavia.voicerecording.interfaces.RecordingListener;
import com.quasavia.voicerecording.services.AudioService;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.Locale;

public class RecordFragment extends Fragment implements RecordingListener, QuickFilterListener {
    private PitchView mPitchView;

    private AppCompatEditText mEdtFileName;
    private AppCompatImageView mBtnRecord;
    private AppCompatImageView mBtnCancel;
    private AppCompatImageView mBtnStop;

    private AppCompatImageView mIconBluetooth;
    private AppCompatImageView mIconStereo;
    private AppCompatImageView mIconBoost;
    private AppCompatImageView mIconSilence;

    private LinearLayout mLayoutEditName;
    private LinearLayout mLayoutTimer;

    private TextView mTvExtension;
    private TextView mTvFileName;
    private TextView mTvTimer;
    private TextView mTvTimeLeft;

    private LinearLayout mQuickFilterLayout;
    private View mQuickFilterRoot;
    private ViewPager mQuickFilterViewPager;
    private TabLayout mQuickFilterTabLayout;
    private QuickFilterAdapter mFragmentAdapter;

    /**
     * The name, without extension, of the recording shown in the layout. startRecord sets it,
     * updateDuration can take it from the service, and refreshRecordState resets it to the
     * numbered default name.
     */
    private String currentRecordFileName;

    /**
     * True only while the recording layout built by initRecordUI is on screen.
     */
    private boolean guiInit = false;

    /**
     * Changed only when a slide animation ends, so during a slide it still holds the previous
     * state.
     */
    private boolean showQuickFilter = false;

    public RecordFragment() {

    }

    /**
     * Both parameters are ignored; the fragment takes no arguments.
     */
    public static RecordFragment newInstance(String param1, String param2) {
        RecordFragment fragment = new RecordFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initFunctions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only reset the screen when no recording is running
        if (getService() != null && (getService().getRecorder() == null
                || getService().getRecorder() != null && !getService().getRecorder().isRecording())) {
            refreshRecordState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that, after returning while a recording runs (onResume leaves that case
        // alone), the next updateDuration tick rebuilds the recording layout.
        guiInit = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers this fragment for recording callbacks only when hosted by MainActivity.
        // getService and the record actions cast without that check.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setOnRecordListenEvent(this);
        }
    }

    /**
     * Returns null while detached; callers check for this before use.
     */
    private AudioService getService() {
        if (getActivity() != null) {
            MainActivity activity = ((MainActivity) getActivity());
            return activity.getService();
        }
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void updateGraph(final double peakLeft, final double peakRight) {
        // Posted to the view's queue so the graph is drawn on the UI thread whichever thread
        // delivers the peaks.
        mPitchView.post(new Runnable() {
            @Override
            public void run() {
                mPitchView.addSample(peakLeft, peakRight);
            }
        });
    }

    @Override
    public void updateDuration(final long millisecond) {
        if (mTvTimer != null) {
            mTvTimer.post(new Runnable() {
                @Override
                public void run() {
                    // Rebuilds the recording layout lazily, for example after a pause/resume of
                    // the fragment. The service's outputFile serves as the name only when none is
                    // held.
                    if (!guiInit) {
                        if (getService() != null) {
                            if (currentRecordFileName == null) {
                                currentRecordFileName = getService().outputFile;
                            }
                            initRecordUI();
                        }
                    }
                    mTvTimer.setText(DurationFormatter.formatClock((int) millisecond));
                }
            });
        }
    }

    @Override
    public void onPauseRecording() {
        // isAdded guards against the callback arriving while detached, when getActivity would be
        // null.
        if (isAdded()) {
            mPitchView.setPaused(true);
            mBtnRecord.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.record));
        }
    }

    @Override
    public void onResumeRecording() {
        if (isAdded()) {
            mPitchView.setPaused(false);
            mBtnRecord.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause));
        }
    }

    @Override
    public void onFinishRecording() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "RECORD FINISHED", Toast.LENGTH_SHORT).show();
                    // Returns the screen to its idle state with a fresh default name.
                    refreshRecordState();
                }
            });
        }
    }

    @Override
    public void onQuickFilterUpdate() {
        // The service re-reads the preferences the filter pages wrote. The boost and silence icons
        // are updated only when a service exists.
        if (getService() != null) {
            getService().applyRecorderSettings();
            mIconBoost.setVisibility(AppPreferences.getInstance(getActivity()).isBoost() ? View.VISIBLE : View.INVISIBLE);
            mIconSilence.setVisibility(AppPreferences.getInstance(getActivity()).isSkipSilence() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onToggleQuickFilter() {
        toggleQuickFilter();
    }

    /**
     * Finds a free name in the stored folder. For example, if the field holds "Record 5" and that
     * name with the stored extension exists, it tries "Record 5(1)", then "Record 5(2)", and so
     * on. The loop ends only when a name is free.
     */
    void startRecord() {
        String fileName = this.mEdtFileName.getText().toString();
        String testFile = fileName;
        // Append "(n)" until a free file name is found
        for (int i = 0; ; i++) {
            File file = new File(AppPreferences.getInstance(getActivity()).getFolder()
                    + "/" + testFile + AppPreferences.getInstance(getActivity()).getExtension());
            if (!file.exists()) {
                fileName = testFile;
                break;
            }
            testFile = fileName + String.format("(%d)", i + 1);
        }
        // Set before initRecordUI, which builds the shown label from it.
        currentRecordFileName = fileName;
        initRecordUI();
        ((MainActivity) getActivity()).startRecording(fileName);
    }

    void pauseRecord() {
        ((MainActivity) getActivity()).pauseRecording();
        // Updates the graph and icon at once rather than waiting for onPauseRecording, which does
        // the same.
        mPitchView.setPaused(true);
        mBtnRecord.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record));
    }

    void resumeRecord() {
        ((MainActivity) getActivity()).resumeRecording();
        mPitchView.setPaused(false);
        mBtnRecord.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pause));
    }

    void cancelRecord() {
        ((MainActivity) getActivity()).cancelRecording();
        // Cancel and stop both return the layout to idle straight away; onFinishRecording may do
        // it again later.
        refreshRecordState();
        mBtnRecord.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record));
    }

    void stopRecord() {
        ((MainActivity) getActivity()).stopRecording();
        refreshRecordState();
        mBtnRecord.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record));
    }

    void refreshRecordState() {
        mPitchView.setVisibility(View.INVISIBLE);
        mPitchView.clearHistory();

        mLayoutEditName.setVisibility(View.VISIBLE);
        mTvFileName.setVisibility(View.GONE);
        mTvTimer.setText("--:--");
        mLayoutTimer.setVisibility(View.INVISIBLE);
        mTvTimeLeft.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.INVISIBLE);
        mBtnStop.setVisibility(View.INVISIBLE);
        mIconBluetooth.clearAnimation();
        // The default name is the format string filled with the stored record count.
        currentRecordFileName = String.format(getContext().getString(R.string.name_record_format),
                AppPreferences.getInstance(getContext()).getNoOfRecords());
        mEdtFileName.setText(currentRecordFileName);
        mTvExtension.setText(AppPreferences.getInstance(getContext()).getExtension());

        mBtnRecord.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record));

        // Estimates remaining recording time from free external storage. For example, 1,000,000
        // free bytes at a stored bitrate of 128000 gives 1,000,000 × 8 × 1024 / 128000 = 64,000,
        // which is passed to formatVerbose as milliseconds. A stored bitrate of 0 would throw
        // ArithmeticException.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // API 18 and later use the long getters. Older versions cast the int block size to long
        // first, so the product cannot overflow int.
        long bytesAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?
                stat.getBlockSizeLong() * stat.getAvailableBlocksLong() :
                (long) stat.getBlockSize() * stat.getAvailableBlocks();
        long millisAvailable = bytesAvailable * 8 * 1024 / AppPreferences.getInstance(getContext()).getBitrate();
        String text = String.format(Locale.getDefault(), getContext().getString(R.string.note_record_format),
                DurationFormatter.formatVerbose(millisAvailable), FileUtils.formatSize(bytesAvailable));
        mTvTimeLeft.setText(text);
        // Forces updateDuration to rebuild the recording layout if timer ticks still arrive.
        guiInit = false;
    }

    void initViews(View view) {
        mQuickFilterRoot = view.findViewById(R.id.fragment_quick_filter_overlay);
        mQuickFilterLayout = view.findViewById(R.id.fragment_quick_filter);
        mQuickFilterViewPager = view.findViewById(R.id.fragment_quick_filter_viewpager);
        mQuickFilterTabLayout = view.findViewById(R.id.fragment_quick_filter_tablayout);

        mEdtFileName = view.findViewById(R.id.edt_record_name);
        mTvExtension = view.findViewById(R.id.text_view_extension);
        mBtnRecord = view.findViewById(R.id.btn_record);
        mPitchView = view.findViewById(R.id.pitch_view);
        mTvFileName = view.findViewById(R.id.text_record_name);
        mTvTimer = view.findViewById(R.id.text_view_clock);
        mTvTimeLeft = view.findViewById(R.id.text_view_time_note);
        mBtnCancel = view.findViewById(R.id.btn_record_cancel);
        mBtnStop = view.findViewById(R.id.btn_record_complete);

        mIconBluetooth = view.findViewById(R.id.icon_bluetooth);
        mIconStereo = view.findViewById(R.id.icon_stereo);
        mIconBoost = view.findViewById(R.id.icon_boost);
        mIconSilence = view.findViewById(R.id.icon_silence);

        mLayoutEditName = view.findViewById(R.id.layout_edit_name);
        mLayoutTimer = view.findViewById(R.id.layout_record_timer);
        // The banner is added only when AppOpenSettings reports it enabled.
        if (AppOpenSettings.getInstance().isEnabled()) {
            initBannerAd(view);
        }
    }

    private void initBannerAd(View view) {
        // Does nothing if the layout has no ad container.
        final FrameLayout adFrame = view.findViewById(R.id.frameAdsContainer);
        if (adFrame != null) {
            final BannerView bannerView = new BannerView(requireContext());
            bannerView.setAdsSize(AdSize2.SMART_BANNER);
            bannerView.setAdUnits(AdUnitFactory.createAdUnits(AdConfig.getRemoteValue(AdConfig.bannerAdUnitKey)));
            // The banner's visibility follows the ad's shown and hidden events.
            bannerView.setAdListener(new AdListener2() {
                @Override
                public void onAdHidden() {
                    bannerView.setVisibility(View.GONE);
                }

                @Override
                public void onAdShown() {
                    bannerView.setVisibility(View.VISIBLE);
                }
            });
            bannerView.refresh();
            // Emptied first so the frame holds only this banner.
            adFrame.removeAllViews();
            adFrame.addView(bannerView);

        }
    }

    void initFunctions() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's accent color, used to tint the selected tab icon; unselected icons
        // get grey_800.
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        final int color;
        color = typedValue.data;

        mQuickFilterRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleQuickFilter();
            }
        });

        mFragmentAdapter = new QuickFilterAdapter(getChildFragmentManager(), this);
        mQuickFilterViewPager.setAdapter(mFragmentAdapter);

        mQuickFilterTabLayout.setupWithViewPager(mQuickFilterViewPager);
        // Posted so it runs after setupWithViewPager has created the tabs. getTabAt(0) and
        // getTabAt(1) are used unchecked, so the adapter must supply at least two pages.
        mQuickFilterTabLayout.post(new Runnable() {
            @Override
            public void run() {
                mQuickFilterTabLayout.getTabAt(0).setIcon(R.drawable.filter_equalizer);
                mQuickFilterTabLayout.getTabAt(1).setIcon(R.drawable.filter_setting);

                // Initial tints treat the first tab as selected; the listener below keeps them in
                // step on later switches.
                mQuickFilterTabLayout.getTabAt(0).getIcon().setColorFilter(
                        color,
                        PorterDuff.Mode.SRC_ATOP);
                mQuickFilterTabLayout.getTabAt(1).getIcon().setColorFilter(
                        ContextCompat.getColor(getActivity(), R.color.grey_800),
                        PorterDuff.Mode.SRC_ATOP);

                mQuickFilterTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (tab.getIcon() != null) {
                            tab.getIcon().setColorFilter(color,
                                    PorterDuff.Mode.SRC_ATOP);
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        if (tab.getIcon() != null) {
                            tab.getIcon().setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_800),
                                    PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                });
            }
        });

        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button, three actions: with no recorder it starts; with a recorder that is
                // recording and not paused it pauses; otherwise it resumes.
                if (getActivity() != null && getActivity() instanceof MainActivity
                        && ((MainActivity) getActivity()).getService() != null) {
                    if (((MainActivity) getActivity()).getService().getRecorder() == null) {
                        startRecord();
                    } else {
                        if (((MainActivity) getActivity()).getService().getRecorder().isRecording()
                                && !((MainActivity) getActivity()).getService().getRecorder().isPaused()) {
                            pauseRecord();
                        } else {
                            resumeRecord();
                        }
                    }
                }
            }
        });

        mBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    // Stop finishes without asking; cancel asks for confirmation first.
                    stopRecord();
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recording is discarded only on the positive button; the negative button just
                // closes the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme))
                        .setTitle(R.string.cancel_recording)
                        .setMessage(R.string.dialog_cancel_desc)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelRecord();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
            }
        });

        // Shows the idle layout on creation; onResume may run this again when no recording is in
        // progress.
        refreshRecordState();
    }

    void initRecordUI() {
        // The label joins the current name with the extension text still shown from the idle
        // state, so currentRecordFileName must be set before this call.
        mTvFileName.setText(currentRecordFileName + mTvExtension.getText());
        mLayoutEditName.setVisibility(View.GONE);
        mTvFileName.setVisibility(View.VISIBLE);
        mTvTimeLeft.setVisibility(View.INVISIBLE);
        mLayoutTimer.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnStop.setVisibility(View.VISIBLE);

        mPitchView.setVisibility(View.VISIBLE);
        // The graph shows one or two channels depending on the stereo preference.
        mPitchView.setStereo(AppPreferences.getInstance(getContext()).isStereo());
        mPitchView.setPaused(false);

        mTvExtension.setText(AppPreferences.getInstance(getContext()).getExtension());

        boolean isBluetooth = AppPreferences.getInstance(getContext()).isBluetooth();
        mIconBluetooth.setVisibility(isBluetooth ? View.VISIBLE : View.INVISIBLE);
        if (isBluetooth) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000); //You can manage the blinking time with this parameter
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            // The icon blinks until refreshRecordState calls clearAnimation.
            mIconBluetooth.startAnimation(anim);
        }

        // Each status icon is shown only when its preference is on; INVISIBLE keeps the row's
        // spacing.
        mIconStereo.setVisibility(AppPreferences.getInstance(getActivity()).isStereo() ? View.VISIBLE : View.INVISIBLE);
        mIconBoost.setVisibility(AppPreferences.getInstance(getActivity()).isBoost() ? View.VISIBLE : View.INVISIBLE);
        mIconSilence.setVisibility(AppPreferences.getInstance(getActivity()).isSkipSilence() ? View.VISIBLE : View.INVISIBLE);

        mBtnRecord.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pause));
        // Marks the layout as built, so later updateDuration ticks only set the timer.
        guiInit = true;
    }

    /**
     * Hiding slides the panel down by its own height and then sets the panel and overlay to GONE.
     * Showing makes the overlay visible and slides the panel up from one height below. Each slide
     * lasts 150 ms.
     */
    void toggleQuickFilter() {
        Animation animation1;

        if (showQuickFilter) {
            animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f);

            animation1.setDuration(150);
            animation1.setInterpolator(new AccelerateDecelerateInterpolator());
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mQuickFilterLayout.setVisibility(View.GONE);
                    mQuickFilterRoot.setVisibility(View.GONE);
                    showQuickFilter = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // The overlay is shown at once so a tap on it during the slide already calls
            // toggleQuickFilter.
            mQuickFilterRoot.setVisibility(View.VISIBLE);
            animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f);

            animation1.setDuration(150);
            animation1.setInterpolator(new AccelerateDecelerateInterpolator());
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mQuickFilterLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showQuickFilter = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // Any running slide is cancelled before the new one starts.
        mQuickFilterLayout.clearAnimation();
        mQuickFilterLayout.startAnimation(animation1);

    }

}
