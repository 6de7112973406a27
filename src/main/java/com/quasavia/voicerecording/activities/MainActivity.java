/*
 * Hosts a tab bar over two pages: recording at position 0 and the recordings list at position 1.
 * onCreate starts AudioService and binds to it. Listeners that fragments set before the binding
 * connects are stored and handed over in onServiceConnected. The recording and playback controls
 * call mService directly, so they need the binding to be connected. onCreate also requests missing
 * permissions, shows the native ad, loads the trigger ad and may show the rate dialog. The menu
 * stores sort type and order in AppPreferences and asks the list to re-sort. Back opens a confirm
 * dialog with the exit native ad.
 */
package com.quasavia.voicerecording.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.matrixad.AdListener2;
import com.android.matrixad.chain.style.ResourceStyle;
import com.android.matrixad.dialog.AdDialogLauncher;
import com.android.matrixad.dialog.trigger.AdTrigger;
import com.android.matrixad.dialog.trigger.TriggerParser;
import com.android.matrixad.ui.dialog.NativeAdDialog;
import com.android.matrixad.unit.AdUnitFactory;
import com.google.android.material.tabs.TabLayout;
import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.appopen.AppOpenManager;
import com.quasavia.voicerecording.copy.AdConfig;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.entities.RecordedFileItem;
import com.quasavia.voicerecording.fragments.ListRecordedFragment;
import com.quasavia.voicerecording.fragments.RecordFragment;
import com.quasavia.voicerecording.interfaces.PlaybackListener;
import com.quasavia.voicerecording.interfaces.PlayerControl;
import com.quasavia.voicerecording.interfaces.RecordingListener;
import com.quasavia.voicerecording.services.AudioService;
import com.quasavia.voicerecording.ui.dialogs.NativeAdManager;
import com.quasavia.voicerecording.ui.dialogs.RateAppDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Main screen: the record page and the recordings list in a ViewPager. It starts and binds
 * AudioService and passes the fragments' listeners and controls on to it.
 */
public class MainActivity extends AppCompatActivity implements PlayerControl {

    /**
     * Menu ids of the sort types, at the positions RecordedFileItem.ItemComparator gives them.
     */
    private static final List<Integer> SORT_ITEMS = Arrays.asList(
            R.id.sort_name, R.id.sort_date, R.id.sort_duration, R.id.sort_size, R.id.sort_format);

    /**
     * All three are requested together as soon as any one of them is denied.
     */
    private final String[] requiredPermission = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private ViewPager mViewPager;
    /**
     * Null until onServiceConnected and after onServiceDisconnected. Every control method below
     * dereferences it.
     */
    private AudioService mService;
    /**
     * Kept so the listener reaches the service even when a fragment sets it before the binding
     * connects.
     */
    private RecordingListener mRecordingListener;
    private PlaybackListener mPlaybackListener;
    private AdDialogLauncher mTriggerAd;
    /**
     * An instance field, so a recreated activity may show the trigger ad again.
     */
    private boolean mTriggerAdShown = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // LocalBinder hands back the service object itself, which lives in this process.
            mService = ((AudioService.LocalBinder) binder).getService();
            // Applies listeners stored before the binding connected. Either may still be null.
            mService.setRecordingListener(mRecordingListener);
            mService.setPlaybackListener(mPlaybackListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs only when the service is lost unexpectedly, not on unbindService.
            mService = null;
        }
    };

    public AudioService getService() {
        return mService;
    }

    /**
     * Stores the listener and, if already bound, passes it on at once. Otherwise
     * onServiceConnected passes it on later.
     */
    public void setOnRecordListenEvent(RecordingListener listener) {
        mRecordingListener = listener;
        if (mService != null) {
            mService.setRecordingListener(listener);
        }
    }

    public void setOnListenEvent(PlaybackListener listener) {
        mPlaybackListener = listener;
        if (mService != null) {
            mService.setPlaybackListener(listener);
        }
    }

    public void startRecording(String name) {
        mService.beginRecording(name);
    }

    public void pauseRecording() {
        mService.pauseRecording();
    }

    public void resumeRecording() {
        mService.resumeRecording();
    }

    public void stopRecording() {
        mService.stopRecording(false);
    }

    /**
     * Differs from stopRecording only in passing true to the service.
     */
    public void cancelRecording() {
        mService.stopRecording(true);
    }

    @Override
    public void seek(int position) {
        mService.seekPlayerTo(position);
    }

    @Override
    public void playSelected(RecordedFileItem itemAtPosition) {
        mService.playRecording(itemAtPosition);
    }

    @Override
    public void play() {
        // Acts as a toggle. It pauses when a player exists and is playing; otherwise it resumes,
        // even when no player exists yet.
        if (mService.getMediaPlayer() != null && mService.getMediaPlayer().isPlaying()) {
            mService.pausePlayback();
        } else {
            mService.resumePlayback();
        }
    }

    @Override
    public void clear() {
        mService.releasePlayer();
    }

    @Override
    public void playSpeedChange() {
        mService.applyPlaybackSpeed();
    }

    @Override
    public void seekFwd() {
        mService.fastForward();
    }

    @Override
    public void seekRev() {
        mService.rewind();
    }

    private void openListOnRequest(Intent intent) {
        // The action "go_to_list" selects page 1, the list. This runs for the starting intent and
        // for intents delivered later to this instance.
        if ("go_to_list".equals(intent.getAction())) {
            mViewPager.setCurrentItem(1);
        }
    }

    private void loadTriggerAd() {
        // The trigger config comes from a remote value. When the parse gives null, no trigger ad
        // is set up at all.
        AdTrigger trigger = TriggerParser.parse(AdConfig.getRemoteValue(AdConfig.triggerAdUnitKey));
        if (trigger != null) {
            mTriggerAd = new AdDialogLauncher(this);
            mTriggerAd.setTrigger(trigger);
            mTriggerAd.setAdSourceConfig(new ResourceStyle());
            // The launcher reloads after each close; the ad is shown once per screen.
            mTriggerAd.setAdListener(new AdListener2() {
                @Override
                public void onAdLoaded() {
                    if (!mTriggerAdShown) {
                        mTriggerAdShown = true;
                        mTriggerAd.showAd(MainActivity.this);
                    }
                }
            });
            mTriggerAd.loadAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout inflates with the theme stored in
        // preferences.
        setTheme(AppPreferences.getInstance(this).getTheme());
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mViewPager = findViewById(R.id.viewpager);
        // With this behaviour only the visible page's fragment is resumed; the other stays at most
        // started.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives the record page and any other the list; getCount limits
                // positions to 0 and 1.
                return position == 0 ? RecordFragment.newInstance("", "") : ListRecordedFragment.newInstance("", "");
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_record : R.string.tab_recordings);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mViewPager);
        openListOnRequest(getIntent());

        // Started as well as bound, so the service keeps running after this activity unbinds.
        Intent serviceIntent = new Intent(this, AudioService.class);
        startService(serviceIntent);
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : requiredPermission) {
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    // Requests the whole array, not just the missing permission, and stops after
                    // one request. Request code 1 is not read in the result.
                    requestPermissions(requiredPermission, 1);
                    break;
                }
            }
        }

        NativeAdManager.getInstance().showAd(this);
        loadTriggerAd();
        // The preferences decide from this context whether the rate dialog appears.
        if (AppPreferences.getInstance(this).shouldTryCallRecorder(this)) {
            RateAppDialog.showRateDialog(this);
        }
    }

    /**
     * The permission dialog paused this screen; the resume that follows it is no return to the
     * app, so it shows no app-open ad.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppOpenManager.skipNextAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openListOnRequest(intent);
    }

    @Override
    protected void onDestroy() {
        // Drops only the binding; the started service keeps running.
        unbindService(mConnection);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Gives -1 for items that are not sort types; sort_date, for example, gives 1.
        int sort = SORT_ITEMS.indexOf(id);
        // Without a recording listener, quick filter falls through the later checks to super.
        if (id == R.id.action_quick_filter && mRecordingListener != null) {
            mViewPager.setCurrentItem(0);
            mRecordingListener.onToggleQuickFilter();
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (sort >= 0 || id == R.id.sort_ascending || id == R.id.sort_descending) {
            if (sort >= 0) {
                AppPreferences.getInstance(this).setSort(sort);
            } else {
                // Stores true for descending and false for ascending.
                AppPreferences.getInstance(this).setSortOrder(id == R.id.sort_descending);
            }
            // The list re-sorts only if a playback listener has been set.
            if (mPlaybackListener != null) {
                mPlaybackListener.sortList();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, this checks the items that match the stored sort type and
        // order. getSort must lie from 0 to 4 for SORT_ITEMS.get.
        menu.findItem(SORT_ITEMS.get(AppPreferences.getInstance(this).getSort())).setChecked(true);
        menu.findItem(AppPreferences.getInstance(this).isSortOrder() ? R.id.sort_descending : R.id.sort_ascending).setChecked(true);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Asks before leaving, with the exit native ad in the dialog.
     */
    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press, and the activity finishes only through
        // onConfirm.
        final NativeAdDialog dialog = new NativeAdDialog(this);
        // A missing or empty remote value gives an empty unit list.
        dialog.setAdUnits(AdUnitFactory.createAdUnits(AdConfig.getRemoteValue(AdConfig.nativeExitAdUnitKey)));
        dialog.setCallback(new NativeAdDialog.Callback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.loadAds();
        // The dialog is shown right after the ads start loading, without waiting for them.
        dialog.show();
    }
}
