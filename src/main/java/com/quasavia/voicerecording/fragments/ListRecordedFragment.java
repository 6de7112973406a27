/*
 * Shows the audio files in the folder chosen in preferences as a list, and drives a playback
 * control bar for them. A background loader scans the folder and reads each file's length. It then
 * sorts the result and hands it back through onGetListComplete to the adapter. updateList starts
 * that loader on resume, on swipe refresh, and after a copy, rename or delete. When the host is
 * MainActivity, it supplies the AudioService and acts as the PlayerControl that receives every
 * play, seek and speed action. Its callbacks completed, setDuration and updateTime move the bar's
 * icon, thumb and labels on the UI thread.
 */
package com.quasavia.voicerecording.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.matrixad.AdListener2;
import com.android.matrixad.nativeloader.NativeAdView;
import com.android.matrixad.nativeloader.inflate.NativeViewBuilder;
import com.android.matrixad.nativeloader.inflate.NativeLayoutType;
import com.android.matrixad.unit.AdUnitFactory;
import com.quasavia.voicerecording.activities.ChooseFolderActivity;
import com.quasavia.voicerecording.activities.MainActivity;
import com.quasavia.voicerecording.adapters.RecordedListAdapter;
import com.quasavia.voicerecording.copy.AdConfig;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.copy.DurationFormatter;
import com.quasavia.voicerecording.copy.FileCopyTask;
import com.quasavia.voicerecording.appopen.AppOpenSettings;
import com.quasavia.voicerecording.entities.RecordedFileItem;
import com.quasavia.voicerecording.helpers.trimmer.TrimmerActivity;
import com.quasavia.voicerecording.interfaces.ListLoadListener;
import com.quasavia.voicerecording.interfaces.PlayerControl;
import com.quasavia.voicerecording.interfaces.PlaybackListener;
import com.quasavia.voicerecording.interfaces.RecordedItemEventListener;
import com.quasavia.voicerecording.services.AudioService;
import com.quasavia.voicerecording.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ListRecordedFragment extends Fragment implements RecordedItemEventListener, PlaybackListener,
        FileCopyTask.CopyListener, ListLoadListener {

    /**
     * Request codes for the folder picker, so onActivityResult can tell whether the chosen folder
     * is for a copy or for a move.
     */
    private final int ITEM_COPY_REQUEST_CODE = 12;
    private final int ITEM_MOVE_REQUEST_CODE = 13;
    /**
     * Space-separated, lower-case extensions that loadItems accepts; the file name's suffix is
     * lower-cased before it is compared with these.
     */
    private static final String EXTENSIONS = "wav flac m4a mp3 3gp";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecordedRecyclerView;
    private RecordedListAdapter mRecordedListAdapter;
    /**
     * Created in onCreate so the list already exists when initViews passes it to the adapter.
     */
    private List<RecordedFileItem> items;
    private AppCompatImageView mButtonPlay, mButtonRepeat, mButtonFwd, mButtonRev;
    private TextView mTextDuration, mTextProgress, mTextSpeed;
    private AppCompatSeekBar mSeekbar;
    /**
     * Set in onAttach when the host is MainActivity, or through setListenControlEventListener.
     * Most listeners check it for null, so with another host the controls do nothing.
     */
    private PlayerControl mListenControlEvent;

    /**
     * Last position picked by dragging the seek bar; onStopTrackingTouch sends it to the player as
     * the seek target.
     */
    private int seekBarValue = 0;
    /**
     * True between the start and end of a drag, so updatePlayingProgress does not move the thumb
     * away from the user's finger.
     */
    private boolean seeking = false;
    private LinearLayout mLayoutControls;
    private View mNoFileView;
    private int selectedSpeed = 2;
    /**
     * Item last clicked for playback. onItemDelete and sortList match it against other items by
     * path, not by object identity.
     */
    public RecordedFileItem currentPlayItem;
    /**
     * Item waiting for the folder picker's answer. onItemCopy and onItemMove set it, and
     * onActivityResult reads it once the picker returns.
     */
    private RecordedFileItem targetedItem;

    /**
     * Runs when playback finishes. It asks the service's player whether it is still playing and
     * sets the play or pause icon to match, so a repeating track keeps the pause icon.
     */
    @Override
    public void completed() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    togglePlayButton(getService().getMediaPlayer().isPlaying());
                }
            });
        }
    }

    public List<RecordedFileItem> getItems() {
        return items;
    }

    public void onButtonPressed(Uri uri) {

    }

    public static ListRecordedFragment newInstance(String param1, String param2) {
        ListRecordedFragment fragment = new ListRecordedFragment();
        return fragment;
    }

    /**
     * The picker returns the chosen folder in the "path" extra. Only RESULT_OK starts a copy or
     * move, so a cancelled picker leaves targetedItem untouched and does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ITEM_COPY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String destinationPath = data.getStringExtra("path");
                    copyItem(targetedItem, destinationPath, false);
                }
                break;
            case ITEM_MOVE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String destinationPath = data.getStringExtra("path");
                    copyItem(targetedItem, destinationPath, true);
                }
                break;
        }

    }

    /**
     * The item's name is appended so the target is a file inside the chosen folder; for example,
     * folder "/sdcard/Backup" and item "rec1.m4a" give "/sdcard/Backup/rec1.m4a". The isMove flag
     * is passed on to FileCopyTask, and onCopyCompleted reloads the list when it reports back.
     */
    private void copyItem(RecordedFileItem targetedItem, String destinationPath, boolean isMove) {
        destinationPath = destinationPath + "/" + targetedItem.getName();
        File destinationFile = new File(destinationPath);
        File sourceFile = new File(targetedItem.getPath());
        new FileCopyTask(getActivity(), isMove, this).execute(sourceFile, destinationFile);

    }

    /**
     * Whole speeds lose their decimal part and others use the float's text form. For example, 2.0f
     * becomes "2x", 1.0f becomes "1x", and 0.75f becomes "0.75x".
     */
    public static String decimalFormat(float x) {

        long c = (long) x;
        if (x == c) {
            return String.format(Locale.getDefault(), "%dx", c);
        } else {
            return String.format("%sx", x);
        }
    }

    /**
     * Registers this fragment as MainActivity's listener and takes the same activity as the player
     * control. With any other host, both links stay unset.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setOnListenEvent(this);
            mListenControlEvent = (PlayerControl) getActivity();
        }

    }

    /**
     * Reloads the list once FileCopyTask reports success, so a copied or moved file shows up, or
     * drops out of, the current folder's list.
     */
    @Override
    public void onCopyCompleted() {
        updateList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();

    }

    /**
     * Returns null once the fragment is detached. Otherwise it casts the host to MainActivity, so
     * it is meant only for that host.
     */
    private AudioService getService() {
        if (getActivity() != null)
            return ((MainActivity) getActivity()).getService();
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_list_recorded, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * A null or empty result shows the "no file" view. selectedIndex goes to the adapter together
     * with the records so it can mark the row that is playing.
     */
    @Override
    public void onGetListComplete(List<RecordedFileItem> records, int selectedIndex) {
        mNoFileView.setVisibility(records == null || records.size() == 0 ? View.VISIBLE : View.GONE);
        mRecordedListAdapter.notifyDataChange(records, selectedIndex);
    }

    /**
     * From API 23 on, setting a ringtone needs the user's permission to write system settings.
     * Without it, this only opens that settings screen, and the user has to choose the action
     * again afterwards. With permission, or on older versions, a confirmation dialog runs setTone
     * when the user says yes.
     */
    @Override
    public void onItemAsRingtone(RecordedFileItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.System.canWrite(getContext().getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme)).create();
            alertDialog.setTitle(R.string.ringtone_title);
            alertDialog.setMessage(String.format(getString(R.string.ringtone_message), item.getName()));
            alertDialog.setButton(Dialog.BUTTON_POSITIVE,
                    getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setTone(item);
                        }
                    });
            alertDialog.setButton(Dialog.BUTTON_NEGATIVE,
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            alertDialog.show();

        }

    }

    /**
     * Shows the control bar, remembers the item as the one playing, and asks the host to play it.
     * The list then scrolls so the tapped row stays in view.
     */
    @Override
    public void onItemClicked(RecordedFileItem recordedFileItem, int pos) {
        mLayoutControls.setVisibility(View.VISIBLE);
        currentPlayItem = recordedFileItem;
        if (mListenControlEvent != null) {
            mListenControlEvent.playSelected(recordedFileItem);
        }
        mRecordedRecyclerView.smoothScrollToPosition(pos);

    }


    /**
     * Remembers the item and opens the folder picker; the copy starts only when onActivityResult
     * receives ITEM_COPY_REQUEST_CODE with RESULT_OK.
     */
    @Override
    public void onItemCopy(RecordedFileItem item) {
        targetedItem = item;
        startActivityForResult(new Intent(getContext(), ChooseFolderActivity.class), ITEM_COPY_REQUEST_CODE);
    }

    /**
     * Asks for confirmation before deleting. Any exception in the positive handler is printed, and
     * the dialog is still dismissed afterwards.
     */
    @Override
    public void onItemDelete(final RecordedFileItem item) {

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).create();
        alertDialog.setTitle("Delete file");
        alertDialog.setMessage("Are you sure to delete this file?");
        alertDialog.setButton(Dialog.BUTTON_POSITIVE,
                "Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            File file = new File(item.getPath());
                            // Controls are cleared only when the deleted item is the file last
                            // clicked for playback.
                            if (file.delete()) {
                                // The list is reloaded first; then, only if the removed file was
                                // the playing one, the host's player is cleared and the bar is
                                // reset to its empty state.
                                updateList();
                                if (currentPlayItem != null && currentPlayItem.getPath().equals(item.getPath())) {
                                    mListenControlEvent.clear();
                                    resetView();
                                }
                            } else {
                                Toast.makeText(getContext(), "Problem with deleting file", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialogInterface.dismiss();
                    }
                });
        alertDialog.setButton(Dialog.BUTTON_NEGATIVE,
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Same flow as onItemCopy, but with ITEM_MOVE_REQUEST_CODE, so onActivityResult passes isMove
     * as true.
     */
    @Override
    public void onItemMove(RecordedFileItem item) {
        targetedItem = item;
        startActivityForResult(new Intent(getContext(), ChooseFolderActivity.class), ITEM_MOVE_REQUEST_CODE);
    }

    /**
     * Builds the new path in the same folder by joining newName directly to getExtension(), so any
     * separator has to come from that value. If the target already exists or newName is empty, it
     * returns false and leaves the file as it was. The list is reloaded only after a successful
     * rename.
     */
    @Override
    public boolean onItemRename(RecordedFileItem item, String newName) {
        File file = new File(item.getPath());
        String dir = file.getParent();
        file = new File(dir + "/" + newName + item.getExtension());
        boolean state;
        if (file.exists() || newName.isEmpty()) {
            state = false;
        } else {
            File bFile = new File(item.getPath());
            state = bFile.renameTo(file);
            if (state) {
                updateList();
            }
        }
        return state;
    }

    public void onItemShare(RecordedFileItem item) {

    }

    /**
     * Pauses playback before opening the trimmer, then passes the file path as the data Uri with
     * ACTION_EDIT and was_get_content_intent set to false.
     */
    @Override
    public void onItemTrim(RecordedFileItem item) {
        getService().pausePlayback();
        Intent intent = new Intent(getContext(), TrimmerActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.setData(Uri.parse(item.getPath()));
        intent.putExtra("was_get_content_intent", false);
        startActivity(intent);

    }

    /**
     * Reloads on every resume so that changes made while the fragment was hidden, such as files
     * saved by the trimmer, appear in the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);


    }

    /**
     * Binds the views, gives them their starting states from AppPreferences, and wires each
     * control to the player control or to the list reload.
     */
    private void initViews(View view) {
        mRecordedListAdapter = new RecordedListAdapter(getActivity(), items, this);
        mRecordedRecyclerView = view.findViewById(R.id.list_recorded);
        mRecordedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecordedRecyclerView.setAdapter(mRecordedListAdapter);
        mRecordedRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        mButtonPlay = view.findViewById(R.id.button_play);
        mTextDuration = view.findViewById(R.id.text_duration);
        mTextProgress = view.findViewById(R.id.text_progress);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mSeekbar = view.findViewById(R.id.seekbar);
        mButtonRepeat = view.findViewById(R.id.button_repeat);
        mButtonFwd = view.findViewById(R.id.button_fwd);
        mButtonRev = view.findViewById(R.id.button_rev);
        mTextSpeed = view.findViewById(R.id.text_speed);
        mLayoutControls = view.findViewById(R.id.layout_controls);
        mNoFileView = view.findViewById(R.id.no_file_text);
        // The speed label is shown only when SDK_INT is above M, so only from API 24 on.
        mTextSpeed.setVisibility(Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? View.VISIBLE : View.GONE);
        mTextSpeed.setText(decimalFormat(AppPreferences.getInstance(getContext()).getPlaySpeed()));
        // The speed label is highlighted whenever the stored speed is anything other than 1.0.
        toggleControlView(mTextSpeed, AppPreferences.getInstance(getContext()).getPlaySpeed() != 1.0f);
        mTextSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getActivity(), R.style.PopupMenuTheme), mTextSpeed);
                popup.inflate(R.menu.menu_play_speed);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    // Stores the chosen speed; an unknown id leaves the stored speed as it was.
                    // Afterwards the label and highlight are read back from preferences, and the
                    // host is told to apply the new speed through playSpeedChange.
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.speed_1:
                                AppPreferences.getInstance(getContext()).setPlaySpeed(1.0f);
                                break;
                            case R.id.speed_05:
                                AppPreferences.getInstance(getContext()).setPlaySpeed(0.5f);
                                break;
                            case R.id.speed_075:
                                AppPreferences.getInstance(getContext()).setPlaySpeed(0.75f);
                                break;
                            case R.id.speed_125:
                                AppPreferences.getInstance(getContext()).setPlaySpeed(1.25f);
                                break;
                            case R.id.speed_15:
                                AppPreferences.getInstance(getContext()).setPlaySpeed(1.5f);
                                break;
                            case R.id.speed_2:
                                AppPreferences.getInstance(getContext()).setPlaySpeed(2.0f);
                                break;

                        }
                        mTextSpeed.setText(decimalFormat(AppPreferences.getInstance(getContext()).getPlaySpeed()));
                        toggleControlView(mTextSpeed, AppPreferences.getInstance(getContext()).getPlaySpeed() != 1.0f);
                        mListenControlEvent.playSpeedChange();
                        return true;
                    }

                });
                popup.show();
            }
        });
        // The repeat button's highlight follows the stored flag both at start and after each tap,
        // so the button always shows the stored value.
        toggleControlView(mButtonRepeat, AppPreferences.getInstance(getContext()).isRepeat());
        mButtonRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance(getContext()).setRepeat(!AppPreferences.getInstance(getContext()).isRepeat());
                toggleControlView(mButtonRepeat, AppPreferences.getInstance(getContext()).isRepeat());
            }
        });

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user update seekBarValue and the position label; progress set
                // by playback updates passes through unchanged.
                if (fromUser) {
                    seekBarValue = progress;
                    mTextProgress.setText(DurationFormatter.formatClock(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // At the start of a drag the thumb is put back to the last dragged value. seeking
                // is set to stop playback updates from moving it during the drag.
                seekBar.setProgress(seekBarValue);
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent only when the drag ends. seeking is cleared only inside the
                // null check, so without a player control it stays true.
                if (mListenControlEvent != null) {
                    mListenControlEvent.seek(seekBarValue);
                    seeking = false;
                }
            }
        });
        // The reload runs in the background, so the refresh indicator is hidden at once, without
        // waiting for the loader to finish.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateList();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Lets the host switch between playing and paused, then reads the player's new state to
        // choose the play or pause icon.
        mButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenControlEvent != null) {
                    mListenControlEvent.play();
                }
                if (getService().getMediaPlayer() != null) {
                    togglePlayButton(getService().getMediaPlayer().isPlaying());
                }
            }
        });
        // Below Lollipop the seek bar's thumb and progress drawable are tinted white with
        // SRC_ATOP.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(getContext(), android.R.color.white);
            mSeekbar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSeekbar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // Forward and back buttons only forward the tap to the host, which decides how far to
        // skip.
        mButtonFwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenControlEvent != null) {
                    mListenControlEvent.seekFwd();
                }
            }
        });
        mButtonRev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenControlEvent != null) {
                    mListenControlEvent.seekRev();
                }
            }

        });

        //show ads
        if (AppOpenSettings.getInstance().isEnabled()) {
            initNativeAd(view);
        }
    }

    /**
     * The ad container is optional in the layout, so nothing happens if it is missing. Ad unit ids
     * come from the remote config value under nativeListenTabAdUnitKey, and the view refreshes
     * every 45 seconds. The container is hidden when a load fails and shown when one succeeds.
     */
    private void initNativeAd(View view) {
        FrameLayout adContainer = view.findViewById(R.id.native_ad_container);
        if (adContainer != null) {
            NativeAdView mNativeAdView = new NativeAdView(view.getContext());
            mNativeAdView.setAdUnits(AdUnitFactory.createAdUnits(AdConfig.getRemoteValue(AdConfig.nativeListenTabAdUnitKey)));
            mNativeAdView.setNativeContentView(NativeViewBuilder.create(view.getContext(),
                            NativeLayoutType.SMALL_NATIVE_2)
                    .build());
            mNativeAdView.setAutoRefreshInSecond(45);
            mNativeAdView.setAdListener(new AdListener2() {
                @Override
                public void onAdFailedToLoad() {
                    adContainer.setVisibility(View.GONE);
                }


                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                }
            });

            mNativeAdView.loadAds();
            adContainer.addView(mNativeAdView);
        }
    }

    /**
     * Puts the bar in its idle state: play icon, thumb at zero, and "--:--" for both times.
     */
    private void resetView() {
        togglePlayButton(false);
        mSeekbar.setProgress(0);
        mTextDuration.setText("--:--");
        mTextProgress.setText("--:--");
    }

    /**
     * Called when a track is prepared. The seek bar's maximum is set to the duration, so positions
     * passed to updateTime map directly onto thumb positions. The UI is touched only if the
     * service and its player still exist when the runnable runs.
     */
    @Override
    public void setDuration(final int duration) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && ((MainActivity) getActivity()).getService() != null) {
                        if (((MainActivity) getActivity()).getService().getMediaPlayer() != null) {
                            mSeekbar.setMax(duration);
                            mTextDuration.setText(DurationFormatter.formatClock(duration));
                            togglePlayButton(getService().getMediaPlayer().isPlaying());
                        }
                    }
                }
            });
        }

    }


    /**
     * Lets a caller replace the player control set in onAttach; every later control tap goes to
     * the new one.
     */
    public void setListenControlEventListener(PlayerControl controlEvent) {
        this.mListenControlEvent = controlEvent;
    }

    /**
     * Registers the file in MediaStore as a ringtone and makes it the default ringtone. Any
     * existing row with the same DATA path is deleted first, so repeating the action does not
     * leave duplicate rows.
     */
    public void setTone(RecordedFileItem item) {
        File file = new File(item.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, item.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, "artist");
        // getDuration() holds the length in milliseconds read by the loader's MediaPlayer, which is
        // why it fills DURATION.
        values.put(MediaStore.Audio.Media.DURATION, item.getDuration());
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        // The content Uri is chosen from the file's path, so the delete and the insert below both
        // work on the same audio table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        getContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()});
        Uri newUri = getContext().getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
    }


    /**
     * Re-sorts the adapter's own list with the sort key and order stored in preferences. It then
     * finds the playing item by path so the highlighted row follows it to its new position. If
     * paths repeat, the last match wins.
     */
    @Override
    public void sortList() {


        Collections.sort(mRecordedListAdapter.getItems(),
                new RecordedFileItem.ItemComparator(
                        AppPreferences.getInstance(getContext())
                                .getSort(), AppPreferences.getInstance(getContext()).isSortOrder()));
        if (currentPlayItem != null) {
            for (int i = 0; i < mRecordedListAdapter.getItems().size(); i++) {
                if (mRecordedListAdapter.getItems().get(i).getPath().equals(currentPlayItem.getPath())) {
                    mRecordedListAdapter.lastSelected = i;
                }
            }
        }
        mRecordedListAdapter.notifyDataSetChanged();


    }


    /**
     * With state true, the view is tinted with colorPrimary and gets the highlight background
     * tinted with colorControlHighlight. With state false, it goes back to white on a transparent
     * background. Image views get an image tint, while text views get a text colour.
     */
    void toggleControlView(View view, boolean state) {
        int color1;
        int color2;
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.colorControlHighlight, typedValue, true);
        // color1 has to be read before the same TypedValue is reused to resolve colorPrimary,
        // which overwrites its data.
        color1 = typedValue.data;
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        color2 = typedValue.data;
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_control_highlight);

        if (view instanceof AppCompatImageView) {
            if (state) {
                ((AppCompatImageView) view).setColorFilter(color2);
                drawable.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
                ((AppCompatImageView) view).setBackgroundDrawable(drawable);
            } else {
                ((AppCompatImageView) view).setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));
                view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            }

        }
        if (view instanceof TextView) {
            if (state) {
                ((TextView) view).setTextColor(color2);
                drawable.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
                view.setBackground(drawable);
            } else {
                ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            }
        }
    }

    /**
     * Posts to the UI thread so service callbacks from other threads can call it. The pause icon
     * shows while playing and the play icon otherwise.
     */
    public void togglePlayButton(final boolean isPlaying) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mButtonPlay.setImageResource(isPlaying ? R.drawable.ic_pause_circle_filled : R.drawable.ic_play_circle_filled);
                }
            });
        }
    }


    /**
     * The playing item's path is looked up only when the host is MainActivity and its service has
     * a player. Otherwise no row is marked as selected.
     */
    @Override
    public void updateList() {
        Log.d("updatelist", "updateList: UPDATELIST");
        String currentPath = null;
        if (getActivity() instanceof MainActivity && getService() != null && getService().getMediaPlayer() != null) {
            currentPath = getService().currentItem.getPath();
        }
        // The first argument marks the playing item by path. The second is the file name the
        // loader leaves out, taken from the service's outputFile. Loading runs off the UI thread
        // and reports back through onGetListComplete.
        new RecordedListLoader(getContext(), this).execute(currentPath,
                getService() == null ? "" : getService().outputFile);
    }

    /**
     * Skipped unless the fragment is added and visible. During a drag, both the thumb and the
     * position label are left under the user's control.
     */
    public void updatePlayingProgress(final int position) {
        if (getActivity() != null && isAdded() & isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!seeking) mSeekbar.setProgress(position);
                    if (!seeking) mTextProgress.setText(DurationFormatter.formatClock(position));
                }
            });

        }
    }

    /**
     * Moves to the UI thread and hands the position to updatePlayingProgress, which posts once
     * more before updating the bar.
     */
    @Override
    public void updateTime(final int position) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayingProgress(position);
                }
            });
        }
    }

    /**
     * Static, and it holds the context only weakly, so a running scan does not keep the context
     * alive through this task. Results go to the listener in onPostExecute.
     */
    private static class RecordedListLoader extends AsyncTask<String, Void, Void> {

        private List<RecordedFileItem> items;
        private ListLoadListener listener;
        private WeakReference<Context> contextRef;
        private int selectedIndex;

        private String excludedName = "";

        public RecordedListLoader(Context context, ListLoadListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        /**
         * Runs on the UI thread. If doInBackground received no arguments, items is still null
         * here, and onGetListComplete shows the "no file" view.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onGetListComplete(items, selectedIndex);
        }

        // strings[0]: path of the playing item, strings[1]: file name left out of the list
        @Override
        protected Void doInBackground(String... strings) {
            // selectedIndex stays 0 when no path matches. The loop does not stop at the first
            // match, so with repeated paths the last match wins.
            if (strings != null && strings.length > 0) {
                if (strings[1] != null) {
                    excludedName = strings[1];
                }
                items = loadItems();
                if (strings[0] != null) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getPath().equals(strings[0])) {
                            selectedIndex = i;
                            items.get(i).setSelected(true);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Reads the folder stored in preferences. listFiles returns null when the folder is
         * missing or is not a directory, and then the list is empty.
         */
        private List<RecordedFileItem> loadItems() {
            List<RecordedFileItem> items = new ArrayList<>();
            File file = new File(AppPreferences.getInstance(contextRef.get()).getFolder());
            File[] listFiles = file.listFiles();
            if (listFiles == null) return new ArrayList<>();
            for (File recordedFile : listFiles) {
                // The text after the last dot, lower-cased, must be one of the space-separated
                // EXTENSIONS. "memo.MP3" gives "mp3", which matches. A name with no dot makes
                // lastIndexOf return -1, so the whole name is tested.
                if (Arrays.asList(EXTENSIONS.split(" ")).contains(recordedFile.getName().
                        substring(recordedFile.getName().lastIndexOf(".") + 1,
                                recordedFile.getName().length()).toLowerCase())) {
                    // A directory whose name ends in an accepted extension is skipped here.
                    if (!recordedFile.isDirectory()) {
                        RecordedFileItem recordedFileItem = new RecordedFileItem();
                        recordedFileItem.setName(recordedFile.getName());
                        recordedFileItem.setSize(recordedFile.length());
                        recordedFileItem.setDate(recordedFile.lastModified());
                        recordedFileItem.setPath(recordedFile.getAbsolutePath());
                        // A throwaway MediaPlayer is prepared for each file only to read its
                        // length in milliseconds. If prepare throws IOException, the item keeps
                        // whatever setDuration default it has and is still listed.
                        final MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(recordedFile.getAbsolutePath());
                            mediaPlayer.prepare();
                            recordedFileItem.setDuration(mediaPlayer.getDuration());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The excluded name is compared with the file's name, not its path, so the
                        // file is still prepared before it is dropped. The player is released
                        // whether or not the item is kept.
                        if (!recordedFileItem.getName().equals(excludedName)) {
                            items.add(recordedFileItem);
                        }
                        mediaPlayer.release();
                    }
                }

            }
            // Uses the same comparator and preferences as sortList, so a fresh load and a later
            // re-sort put the items in the same order.
            Collections.sort(items,
                    new RecordedFileItem.ItemComparator(
                            AppPreferences.getInstance(contextRef.get())
                                    .getSort(), AppPreferences.getInstance(contextRef.get()).isSortOrder()));
            return items;
        }
    }


}
