/*
 * Records audio to a file in the format chosen in the app's preferences, optionally over a
 * Bluetooth SCO link, plays back earlier recordings, and mirrors recording state on a foreground
 * notification, a home-screen widget and a floating overlay panel. Recording begins through
 * toggleRecording or beginRecording, which call startRecorder at once or after the SCO link
 * connects. A once-per-second timer then adds wall-clock time to elapsedMillis and pushes it
 * through updateAllViews, and stopRecording ends the recording by keeping or deleting the file.
 * Playback runs on a MediaPlayer whose 100 ms timer reports position to a PlaybackListener.
 * recordState (0 recording, 1 ready, 2 paused), elapsedMillis and outputFile are shared by the
 * timer thread, the broadcast receivers and the public controls, and onStartCommand maps
 * notification intent actions onto the same methods.
 */
package com.quasavia.voicerecording.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dalravik.library.AudioRecorder;
import com.dalravik.library.RecorderCallback;
import com.dalravik.library.util.OutputFormat;
import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.copy.DurationFormatter;
import com.quasavia.voicerecording.activities.MainActivity;
import com.quasavia.voicerecording.activities.SettingActivity;
import com.quasavia.voicerecording.interfaces.PlaybackListener;
import com.quasavia.voicerecording.interfaces.RecordingListener;
import com.quasavia.voicerecording.entities.RecordedFileItem;
import com.quasavia.voicerecording.ui.FloatingRecorderPanel;
import com.quasavia.voicerecording.ui.RecordWidget;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service implements RecorderCallback, FloatingRecorderPanel.ButtonClickListener {

    /**
     * Static, so it can be read without a bound instance; the playback timer task writes it only
     * while the player is playing.
     */
    public static int playbackPosition;
    /**
     * Wall-clock time of the last recording tick. startRecordTimer resets it, so time spent paused
     * is never counted. Example: paused at 5000 ms and resumed 30 s later, the first tick's delta
     * is about 0, so elapsed stays near 5000 rather than jumping to 35000.
     */
    public static long lastTickTime;
    /**
     * Set by playRecording. Its name is the text of the listening notification, and releasePlayer
     * sets it to null.
     */
    public RecordedFileItem currentItem = new RecordedFileItem();
    /**
     * While recording, the file name with its extension, as set in startRecorder. Otherwise it is
     * the default name formatted from the output_file string and the record count, as shown on the
     * widget and the notification.
     */
    public String outputFile = "";
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private IBinder binder = new LocalBinder();
    private AudioRecorder recorder = null;
    private MediaPlayer mediaPlayer = null;
    private TimerTask playbackTask;
    private TimerTask recordTask;
    private Timer playbackTimer;
    private Timer recordTimer;
    private PlaybackListener playbackListener;
    private RecordingListener recordingListener;
    private AudioManager audioManager;
    private boolean waitingForSco = false;
    private BroadcastReceiver scoReceiver;
    /**
     * The ringer mode from before silent mode was applied. It is put back by stopRecording or by a
     * start that fails.
     */
    private int savedRingerMode;
    /**
     * Both processors are kept after the build so applyRecorderSettings can change them while a
     * recording runs. They stay null before the first recording.
     */
    private com.dalravik.library.effect.SilenceSkipper primaryProcessor;
    private com.dalravik.library.effect.Amplifier secondaryProcessor;
    /**
     * Recording time in ms. Only the record timer task adds to it, and stopRecording resets it to
     * 0; it is cast to int wherever it is displayed.
     */
    private long elapsedMillis = 0;
    private ComponentName widgetComponent;
    private AppWidgetManager widgetManager;
    private RemoteViews notificationViews;
    private Notification foregroundNotification;
    /**
     * Reread from preferences on every widget update, so turning the widget on or off takes effect
     * at the next update.
     */
    private boolean widgetEnabled = false;
    /**
     * Reread from preferences on every notification update, in the same way as widgetEnabled.
     */
    private boolean foregroundEnabled = false;
    private FloatingRecorderPanel floatingView;
    /**
     * Starts at 1, so every view first shows the ready state.
     */
    private int recordState = 1;
    /**
     * Keeps the Bluetooth-available preference in step with device connections. It ends, and
     * saves, a recording started over Bluetooth when the device asks to disconnect or the adapter
     * turns off.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            String action = intent.getAction();
            // Only the adapter STATE_CHANGED broadcast carries this extra; the ACL actions give -1
            // and are handled by the branches above.
            int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
            if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)) {
                AppPreferences.getInstance(AudioService.this).setBtAvailable(true);
            } else if ("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED".equals(action)) {
                if (waitingForSco) {
                    stopRecording(false);
                }
            } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
                AppPreferences.getInstance(AudioService.this).setBtAvailable(false);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                if (waitingForSco) {
                    stopRecording(false);
                }

                AppPreferences.getInstance(AudioService.this).setBtAvailable(false);
            }

        }
    };

    /**
     * On a configuration change in landscape or portrait, the panel is removed and built again, so
     * it lays out for the new orientation. This happens only while the panel preference is on.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.CONFIGURATION_CHANGED".equals(intent.getAction()) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) && AppPreferences.getInstance(AudioService.this).isRecordHead()) {
                // Hiding comes first because showFloatingView does nothing while a panel object
                // exists.
                hideFloatingView();
                showFloatingView();
            }
        }
    };

    /**
     * Builds and starts the recorder from the current preferences. name is the base file name
     * passed to the library builder, while outputFile adds the preferred extension for display and
     * for deletion on cancel. Silent mode is applied before the start, and the SCO receiver in
     * beginRecording calls this once the link connects.
     */
    private void startRecorder(String name) {

        outputFile = name + AppPreferences.getInstance(this).getExtension();
        OutputFormat out = null;
        int channels;

        // Index 0 to 4 selects WAV, FLAC, M4A, MP3 or 3GPP. Any other index leaves out as null,
        // and it is passed to the Builder as it is.
        switch (AppPreferences.getInstance(this).getExtensionIndex()) {
            case 0:
                out = OutputFormat.WAV;
                break;
            case 1:
                out = OutputFormat.FLAC;
                break;
            case 2:
                out = OutputFormat.M4A;
                break;
            case 3:
                out = OutputFormat.MP3;
                break;
            case 4:
                out = OutputFormat.THREE_GPP;
                break;
        }


        // Stereo, or the WAV format at index 0, selects 2 channels and anything else 1. The
        // microphone is the audio source either way.
        if (AppPreferences.getInstance(this).isStereo() || AppPreferences.getInstance(this).getExtensionIndex() == 0) {
            channels = 2;
        } else {
            channels = 1;
        }


        int sampleRate = AppPreferences.getInstance(this).getSampleRate();
        int bitRate = AppPreferences.getInstance(this).getBitrate();
        // Both processors are created even when disabled, so they can be switched on in the middle
        // of a recording. The silence skipper takes the channel count and sample rate chosen
        // above.
        primaryProcessor = new com.dalravik.library.effect.SilenceSkipper(channels, sampleRate, AppPreferences.getInstance(this).getSkipSilenceValue());
        secondaryProcessor = new com.dalravik.library.effect.Amplifier(AppPreferences.getInstance(this).getBoostValue());
        primaryProcessor.setEnabled(AppPreferences.getInstance(this).isSkipSilence());
        secondaryProcessor.setEnabled(AppPreferences.getInstance(this).isBoost());

        // The current mode is saved first, so the mode from before the recording is the one
        // restored.
        if (AppPreferences.getInstance(this).isSilentMode()) {
            savedRingerMode = audioManager.getRingerMode();
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }


        try {
            AudioRecorder.Builder builder = new AudioRecorder.Builder(getApplicationContext(), out);
            builder.setSampleRate(sampleRate);
            builder.setBitRate(bitRate);
            builder.setChannels(channels);
            builder.setFileName(name);
            builder.setOutputPath(AppPreferences.getInstance(this).getFolder());
            builder.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);
            builder.setListener(this);


            builder.addSource(primaryProcessor);
            builder.addSource(secondaryProcessor);

            recorder = builder.build();
            recorder.start();
            // State and timer change only after start returns. If build or start throws an
            // IOException, they keep their previous values, the ringer gets its mode back and the
            // user is told why.
            recordState = 0;
            startRecordTimer();
        } catch (IOException e1) {
            e1.printStackTrace();
            if (AppPreferences.getInstance(this).isSilentMode()) {
                audioManager.setRingerMode(savedRingerMode);
            }
            Toast.makeText(this, e1.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new player gets a completion handler. With repeat on, the handler starts the same item
     * again and posts the listening notification again. Otherwise it reports completion, reports
     * the full duration so the UI ends on the last position, and cancels the position timer.
     */
    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                cancelPlaybackNotification();
                if (AppPreferences.getInstance(AudioService.this).isRepeat()) {
                    mediaPlayer.start();
                    showListeningNotification(currentItem.getName());
                } else {
                    if (playbackListener != null) {
                        playbackListener.completed();
                        playbackListener.updateTime(mediaPlayer.getDuration());
                    }

                    playbackTimer.cancel();
                }
            }
        });
    }

    private void reserved() {
    }


    private void showFloatingView() {
        // Before Android M no permission check is needed. From M on, the panel is shown only if
        // drawing over other apps has been granted. A panel already shown stays as it is.
        if (floatingView == null && canDrawOverlay()) {
            floatingView = new FloatingRecorderPanel(AudioService.this, AudioService.this);
            if (floatingView != null) {
                floatingView.setState(recordState);
            }
            floatingView.addViews();
            floatingView.setState(recordState);
            // A rebuilt panel, such as after rotation, shows the current recording time straight
            // away instead of waiting for the next tick.
            floatingView.updateTimerText((int) elapsedMillis);
        }
    }

    /**
     * A non-null state switches the panel's mode, and null marks a timer tick that only refreshes
     * the time text. updateNotification and updateWidget use the same convention.
     */
    private void updateFloatingView(@Nullable Integer state) {
        if (floatingView != null) {
            if (state != null) {
                floatingView.setState(state);
            } else {
                floatingView.updateTimerText((int) elapsedMillis);
            }
        }
    }

    /**
     * Edits the RemoteViews held since startForegroundNotification and reposts the notification
     * under id 14, the id given to startForeground, so the foreground notification changes in
     * place. Case 0 leaves the time text alone, so the next tick fills it in.
     */
    private void updateNotification(@Nullable Integer state) {
        foregroundEnabled = AppPreferences.getInstance(this).isNotification();
        if (foregroundEnabled) {
            if (state != null) {
                switch (state) {
                    case 0:
                        notificationViews.setTextViewText(R.id.notification_recorder_status, outputFile);
                        notificationViews.setImageViewResource(R.id.notification_status_icon, R.drawable.img_vc_state_recording);
                        notificationViews.setImageViewResource(R.id.notification_button_pause_resume, R.drawable.img_vc_pause);
                        break;
                    case 1:
                        notificationViews.setTextViewText(R.id.notification_recorder_status, outputFile);
                        notificationViews.setTextViewText(R.id.notification_recorder_time, getString(R.string.recorder_state_ready));
                        notificationViews.setImageViewResource(R.id.notification_status_icon, R.drawable.img_vc_state_ready);
                        notificationViews.setImageViewResource(R.id.notification_button_pause_resume, R.drawable.img_vc_resume);
                        break;
                    case 2:
                        notificationViews.setTextViewText(R.id.notification_recorder_status, outputFile);
                        notificationViews.setTextViewText(R.id.notification_recorder_time, getString(R.string.recorder_state_pause));
                        notificationViews.setImageViewResource(R.id.notification_status_icon, R.drawable.img_vc_state_paused);
                        notificationViews.setImageViewResource(R.id.notification_button_pause_resume, R.drawable.img_vc_resume);
                        break;
                }
            } else {
                notificationViews.setTextViewText(R.id.notification_recorder_time, DurationFormatter.formatClock((int) elapsedMillis));
            }
            notificationManager.notify(14, foregroundNotification);
        }
    }

    /**
     * Called with a state by the controls and with null by the record timer once a second, which
     * is on the timer's thread.
     */
    private void updateAllViews(@Nullable Integer state) {
        updateWidget(state);
        updateNotification(state);
        updateFloatingView(state);
    }

    /**
     * Builds fresh RemoteViews each time and applies them with partiallyUpdateAppWidget. Only the
     * fields set here change on every RecordWidget instance, and the rest keep their earlier
     * values.
     */
    private void updateWidget(@Nullable Integer state) {
        widgetEnabled = AppPreferences.getInstance(this).isWidgetCreated();
        RemoteViews widget = new RemoteViews(getPackageName(), R.layout.layout_widget);
        if (widgetEnabled) {
            if (state != null) {
                switch (state) {
                    case 0:
                        widget.setTextViewText(R.id.widget_outputFile, outputFile);
                        widget.setImageViewResource(R.id.widget_status_icon, R.drawable.img_vc_state_recording);
                        widget.setImageViewResource(R.id.widget_pause_resume, R.drawable.img_vc_pause);
                        break;
                    case 1:
                        widget.setTextViewText(R.id.widget_outputFile, outputFile);
                        widget.setTextViewText(R.id.widget_timer, getString(R.string.recorder_state_ready));
                        widget.setImageViewResource(R.id.widget_status_icon, R.drawable.img_vc_state_ready);
                        widget.setImageViewResource(R.id.widget_pause_resume, R.drawable.img_vc_resume);
                        break;
                    case 2:
                        widget.setTextViewText(R.id.widget_outputFile, outputFile);
                        widget.setTextViewText(R.id.widget_timer, getString(R.string.recorder_state_pause));
                        widget.setImageViewResource(R.id.widget_status_icon, R.drawable.img_vc_state_paused);
                        widget.setImageViewResource(R.id.widget_pause_resume, R.drawable.img_vc_resume);
                        break;
                }
            } else {
                widget.setTextViewText(R.id.widget_timer, DurationFormatter.formatClock((int) elapsedMillis));
            }
            widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(widgetComponent), widget);
        }
    }

    /**
     * Always true below Android M; from M on it depends on the draw-over-other-apps permission.
     */
    private boolean canDrawOverlay() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(AudioService.this);

    }

    /**
     * Starts the service on itself, so it keeps running after clients unbind, then makes it
     * foreground with a custom notification. Its buttons send start_recording, stop_recording and
     * cancel_recording back to onStartCommand. The pause/resume button sends start_recording,
     * which toggleRecording turns into start, pause or resume depending on the recorder.
     */
    private void startForegroundNotification() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
        startService(new Intent(this, this.getClass()));
        Intent startIntent = new Intent(this, AudioService.class);
        startIntent.setAction("start_recording");
        Intent stopIntent = new Intent(this, AudioService.class);
        stopIntent.setAction("stop_recording");

        Intent cancelIntent = new Intent(this, AudioService.class);
        cancelIntent.setAction("cancel_recording");

        notificationViews = new RemoteViews(getPackageName(), R.layout.layout_not_record_small_large);
        // Before any recording the status line shows the default name built from the record count.
        notificationViews.setTextViewText(R.id.notification_recorder_status, String.format(getString(R.string.output_file), Integer.valueOf(AppPreferences.getInstance(this).getNoOfRecords())));
        notificationViews.setOnClickPendingIntent(R.id.notification_root, mainPendingIntent);
        // The three service PendingIntents share request code 0 but differ in action, so each
        // stays a separate intent.
        notificationViews.setOnClickPendingIntent(R.id.notification_button_pause_resume, PendingIntent.getService(this, 0, startIntent, 0));
        notificationViews.setOnClickPendingIntent(R.id.notification_button_stop, PendingIntent.getService(this, 0, stopIntent, 0));
        notificationViews.setOnClickPendingIntent(R.id.notification_button_cancel, PendingIntent.getService(this, 0, cancelIntent, 0));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "audio_foreground_record_channel");
        builder.setSmallIcon(R.drawable.img_vc_record);
        builder.setContent(notificationViews);
        builder.setSound(null);
        builder.setGroup("audio_foreground_record_channel");
        foregroundNotification = builder.build();
        startForeground(14, foregroundNotification);
        updateNotification(recordState);
    }

    /**
     * On Android O and later, creates the four channels whose ids the notification builders use,
     * plus one group per id. Three channels have sound turned off, and the completed channel keeps
     * the default sound.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String nameRecord = this.getString(R.string.app_name) + ".record";
            String nameForegroundRecord = this.getString(R.string.app_name) + ".foreground.record";
            String nameCompleted = this.getString(R.string.app_name) + ".completed.record";
            String nameListen = this.getString(R.string.app_name) + ".listen";

            String descRecord = this.getString(R.string.recordChannelDescription);
            String descForegroundRecord = this.getString(R.string.foregroudRecordChannelDescription);
            String descCompleted = this.getString(R.string.channelRecordCompletedDescription);
            String descListen = this.getString(R.string.listenChannelDescription);

            NotificationChannel recordChannel = new NotificationChannel("audio_record_channel", nameRecord, NotificationManager.IMPORTANCE_DEFAULT);
            recordChannel.setDescription(descRecord);
            recordChannel.setSound(null, null);

            NotificationChannel foregroundChannel = new NotificationChannel("audio_foreground_record_channel", nameForegroundRecord, NotificationManager.IMPORTANCE_DEFAULT);
            foregroundChannel.setDescription(descForegroundRecord);
            foregroundChannel.setSound(null, null);

            NotificationChannel completedChannel = new NotificationChannel("record_completed_channel_id", nameCompleted, NotificationManager.IMPORTANCE_DEFAULT);
            completedChannel.setDescription(descCompleted);

            NotificationChannel listenChannel = new NotificationChannel("audio_listen_channel", nameListen, NotificationManager.IMPORTANCE_DEFAULT);
            listenChannel.setDescription(descListen);
            listenChannel.setSound(null, null);


            notificationManager = getSystemService(NotificationManager.class);


            notificationManager.createNotificationChannel(recordChannel);
            notificationManager.createNotificationChannel(foregroundChannel);
            notificationManager.createNotificationChannel(listenChannel);
            notificationManager.createNotificationChannel(completedChannel);

            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("audio_record_channel", "audio_record_channel_group"));
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("audio_foreground_record_channel", "audio_foreground_record_channel"));
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("audio_listen_channel", "audio_listen_channel"));
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("record_completed_channel_id", "record_completed_channel_id"));
        }
    }

    /**
     * Setting the field to null lets showFloatingView build a new panel later.
     */
    private void hideFloatingView() {
        if (floatingView != null) {
            floatingView.removeViews();
            floatingView = null;
        }
    }


    /**
     * Looks up the system services and widget manager, shows the default name on any widgets, and
     * starts the notification and panel if their preferences are on. onCreate calls it after
     * createNotificationChannels, so the foreground channel exists before it is used.
     */
    private void initServices() {
        outputFile = String.format(getString(R.string.output_file), Integer.valueOf(AppPreferences.getInstance(this).getNoOfRecords()));
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        widgetComponent = new ComponentName(this, RecordWidget.class);
        widgetManager = AppWidgetManager.getInstance(this);
        if (AppPreferences.getInstance(this).isWidgetCreated()) {
            RemoteViews widget = new RemoteViews(getPackageName(), R.layout.layout_widget);
            widget.setTextViewText(R.id.widget_outputFile, outputFile);
            widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(widgetComponent), widget);
        }

        if (AppPreferences.getInstance(this).isNotification()) {
            startForegroundNotification();
        }

        if (AppPreferences.getInstance(this).isRecordHead()) {
            showFloatingView();
        }
    }

    /**
     * The cancelled Timer cannot be scheduled again, so resumePlayback gets a new one from
     * startPlaybackTimer. The listening notification is removed even when nothing was playing.
     */
    public void pausePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playbackTimer.cancel();
            }
        }
        cancelPlaybackNotification();
    }

    /**
     * Cancelling the timer stops time being counted. The paused state is shown on every view even
     * when there is no recorder.
     */
    public void pauseRecording() {
        if (recorder != null) {
            recorder.pause();
            recordTimer.cancel();
        }
        if (recordingListener != null) {
            recordingListener.onPauseRecording();
        }
        recordState = 2;
        updateAllViews(recordState);
    }

    /**
     * Replaces any earlier player with a new one. prepare runs synchronously, speed is applied
     * from Android M on, and startPlaybackTimer also posts the listening notification.
     */
    public void playRecording(RecordedFileItem item) {
        currentItem = item;
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            createMediaPlayer();
            mediaPlayer.setDataSource(item.getPath());
            mediaPlayer.prepare();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(AppPreferences.getInstance(this).getPlaySpeed()));
            }

            mediaPlayer.start();
            startPlaybackTimer();
        } catch (IOException e) {
            e.printStackTrace();
            // The player that could not load is let go, and the user is told why.
            releasePlayer();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Speed is applied again because it may have changed while paused. Any exception is logged and
     * dropped.
     */
    public void resumePlayback() {
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(AppPreferences.getInstance(this).getPlaySpeed()));
                }
                startPlaybackTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a recorder that reports paused is resumed and has its timer restarted. The listener and
     * views are still set to recording.
     */
    public void resumeRecording() {
        if (recorder != null && recorder.isPaused()) {
            recorder.resume();
            startRecordTimer();
        }
        if (recordingListener != null) {
            recordingListener.onResumeRecording();
        }
        recordState = 0;
        updateAllViews(recordState);
    }

    public void seekPlayerTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Skips 10000 ms ahead, and only while playing. Example: at 42000 ms it seeks to 52000.
     */
    public void fastForward() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
        }

    }

    /**
     * Skips 10000 ms back, and only while playing. Example: at 42000 ms it seeks to 32000.
     */
    public void rewind() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
        }
    }

    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setRecordingListener(RecordingListener listener) {
        recordingListener = listener;
    }

    /**
     * Ongoing notification under id 13 that opens MainActivity. cancelPlaybackNotification removes
     * it.
     */
    void showListeningNotification(String text) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "audio_listen_channel");
        notificationBuilder = builder.setSmallIcon(R.drawable.ic_notification_music).setColor(ContextCompat.getColor(this, R.color.colorRecordRed)).setContentTitle(this.getString(R.string.listenNotificationTitle)).setContentText(text)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(null).setOngoing(true).setGroup("audio_listen_channel");
        notificationManager.notify(13, builder.build());
    }

    /**
     * Notification under id 15 that opens MainActivity with the go_to_list action and removes
     * itself when tapped.
     */
    void showCompletedNotification(String text) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("go_to_list");
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "record_completed_channel_id");
        notificationBuilder = builder
                .setSmallIcon(R.drawable.img_vc_record)
                .setColor(ContextCompat.getColor(this, R.color.colorRecordRed))
                .setContentTitle(this.getString(R.string.recordingCompletedTitle))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setGroup("record_completed_channel_id");

        notificationManager.notify(15, builder.build());
    }

    /**
     * Ongoing notification under id 12 while recording. stopRecording removes it through
     * cancelRecordNotification.
     */
    void showRecordingNotification(String text) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "audio_record_channel");
        notificationBuilder = builder.setSmallIcon(R.drawable.img_vc_record)
                .setColor(ContextCompat.getColor(this, R.color.colorRecordRed))
                .setContentTitle(this.getString(R.string.recordingNotificationTitle))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(null)
                .setOngoing(true)
                .setGroup("audio_record_channel_group");

        notificationManager.notify(12, builder.build());
    }

    /**
     * With no recorder, a new recording starts under a name built from the record count. A paused
     * recording resumes and a running one pauses. A recorder that exists but is not recording
     * leads to no action.
     */
    public void toggleRecording() {
        if (recorder == null) {
            outputFile = String.format(getString(R.string.output_file), Integer.valueOf(AppPreferences.getInstance(this).getNoOfRecords()));
            beginRecording(outputFile);
        } else if (recorder.isRecording() && recorder.isPaused()) {
            resumeRecording();
        } else if (recorder.isRecording() && !recorder.isPaused()) {
            pauseRecording();
        }

    }

    /**
     * With the Bluetooth preference on, recording waits for the SCO link and a receiver starts it
     * once the link reports connected. Otherwise it starts straight away.
     */
    public void beginRecording(String name) {
        if (AppPreferences.getInstance(this).isBluetooth()) {
            // Stays true until stopRecording clears it; the Bluetooth receiver uses it to stop a
            // recording when the headset goes away, and the SCO receiver to start one only while
            // waiting.
            waitingForSco = true;
            // A start tapped again while the link still connects replaces the earlier receiver.
            if (scoReceiver != null) {
                unregisterReceiver(scoReceiver);
            }
            scoReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A link that drops and connects again leaves the running recording alone, and
                    // one that connects after a stop starts none.
                    if (AudioManager.SCO_AUDIO_STATE_CONNECTED == intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) && waitingForSco && recorder == null) {
                        startRecorder(name);
                    }
                }
            };
            // The receiver is registered before the link is requested, so the connected broadcast
            // cannot arrive before anything listens for it.
            registerReceiver(scoReceiver, new IntentFilter("android.media.ACTION_SCO_AUDIO_STATE_UPDATED"));
            audioManager.startBluetoothSco();
        } else {
            startRecorder(name);
        }
    }

    /**
     * Replaces any earlier position timer, then polls the player every 100 ms from the start,
     * updating the listener and playbackPosition.
     */
    void startPlaybackTimer() {
        if (playbackTimer != null && playbackTask != null) {
            playbackTimer.cancel();
            playbackTimer.purge();
            playbackTask.cancel();
        }
        playbackTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer != null && playbackListener != null) {
                        if (mediaPlayer.isPlaying()) {
                            playbackListener.updateTime(mediaPlayer.getCurrentPosition());
                            playbackListener.setDuration(mediaPlayer.getDuration());
                            playbackPosition = mediaPlayer.getCurrentPosition();
                        }
                    }
                } catch (IllegalStateException e) {
                    ;
                }
            }
        };
        playbackTimer = new Timer();
        playbackTimer.scheduleAtFixedRate(playbackTask, 0, 100);
        showListeningNotification(currentItem.getName());
    }

    /**
     * Resets lastTickTime and shows the recording state before the first tick, then replaces any
     * earlier record timer. The ongoing recording notification is posted afterwards.
     */
    void startRecordTimer() {
        lastTickTime = System.currentTimeMillis();
        updateAllViews(0);
        if (recordTimer != null && recordTask != null) {
            recordTimer.cancel();
            recordTimer.purge();
            recordTask.cancel();
        }

        // Runs on the Timer's own thread, not the main thread, so the listener and view updates
        // here happen off the main thread. Nothing is added while the recorder is paused or
        // stopped.
        recordTask = new TimerTask() {
            @Override
            public void run() {
                // Locked like stopRecording, so a stop never nulls the recorder or resets the
                // time halfway through a tick.
                synchronized (AudioService.this) {
                    if (recorder != null && recorder.isRecording()) {
                        long now = System.currentTimeMillis();
                        // Using measured time instead of a fixed 1000 keeps timer drift from
                        // adding up. Example: ticks at 1000 and 2003 add 1003 ms.
                        long delta = now - lastTickTime;
                        elapsedMillis += delta;
                        if (recordingListener != null) {
                            recordingListener.updateDuration(elapsedMillis);
                        }
                        updateAllViews(null);
                        lastTickTime = now;
                    }
                }
            }
        };
        recordTimer = new Timer();
        recordTimer.scheduleAtFixedRate(recordTask, 0, 1000);
        showRecordingNotification(outputFile);
    }

    /**
     * Synchronized with the tick task. When saving, it posts the completed notification,
     * increments the record count and asks the listener to refresh its list. When cancelling, it
     * deletes the file at folder plus "/" plus the name with its extension. Both paths then reset
     * to the ready state and a new default name.
     */
    public synchronized void stopRecording(boolean cancel) {
        // Cleared even with no recorder, so a stop while the Bluetooth link still connects ends
        // the wait.
        waitingForSco = false;
        if (recorder != null) {
            recorder.stop();
            recorder = null;
            elapsedMillis = 0;
            recordTimer.cancel();
            // Captured before outputFile is cleared, because the delete below needs the name.
            String recordedFile = outputFile;
            outputFile = "";
            if (cancel) {
                File file = new File(AppPreferences.getInstance(this).getFolder() + "/" + recordedFile);
                file.delete();
            } else {
                showCompletedNotification("");
                AppPreferences.getInstance(this).incrementRecordCount();
                if (playbackListener != null) {
                    playbackListener.updateList();
                }
            }
            recordState = 1;
            // After a save the count is already incremented, so the next default name uses the
            // next number. Example: count 3 becomes 4. After a cancel the count is unchanged, so
            // the deleted name comes up again.
            outputFile = String.format(getString(R.string.output_file), Integer.valueOf(AppPreferences.getInstance(this).getNoOfRecords()));
            updateAllViews(recordState);
            cancelRecordNotification();
            // Restores the ringer mode saved in startRecorder.
            if (AppPreferences.getInstance(this).isSilentMode()) {
                audioManager.setRingerMode(savedRingerMode);
            }
        }
    }

    /**
     * Pushes changed skip-silence and boost preferences into the running processors. Before the
     * first recording both are null and nothing happens.
     */
    public void applyRecorderSettings() {
        if (primaryProcessor != null) {
            primaryProcessor.setEnabled(AppPreferences.getInstance(this).isSkipSilence());
            primaryProcessor.setThreshold(AppPreferences.getInstance(this).getSkipSilenceValue());
        }
        if (secondaryProcessor != null) {
            secondaryProcessor.setEnabled(AppPreferences.getInstance(this).isBoost());
            secondaryProcessor.setLevel(AppPreferences.getInstance(this).getBoostValue());
        }
    }

    /**
     * Only a playing player is changed; a paused one has its speed reapplied in resumePlayback.
     */
    public void applyPlaybackSpeed() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(AppPreferences.getInstance(this).getPlaySpeed()));
            }

        }
    }

    /**
     * Forwards the left and right peaks from the recorder to the listener's graph.
     */
    @Override
    public void onAmplitude(double peakLeft, double peakRight) {
        if (recordingListener != null) {
            recordingListener.updateGraph(peakLeft, peakRight);
        }
    }

    @Override
    public void onState(int status) {
    }

    /**
     * Tells the listener that the recording ended, after the library reports the file as finished.
     */
    @Override
    public void onFinished(String path) {
        if (recordingListener != null) {
            recordingListener.onFinishRecording();
        }
        // The SCO receiver and link are torn down after a Bluetooth recording, even if the link
        // has already dropped.
        releaseSco();
    }

    /**
     * Unregisters the SCO receiver and stops the link; a plain microphone recording has none.
     */
    private void releaseSco() {
        if (scoReceiver != null) {
            unregisterReceiver(scoReceiver);
            scoReceiver = null;
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * Handles the floating panel's buttons: btn3 cancels and deletes, btn2 stops and saves, btn4
     * opens the recording list, btn5 opens settings and mainBtn toggles recording. NEW_TASK is
     * needed to start an activity from a service context.
     */
    @Override
    public void onButtonClick(View view) {
        boolean cancel;
        switch (view.getId()) {
            case R.id.btn3:
                cancel = true;
                this.stopRecording(cancel);
                break;
            case R.id.btn2:
                cancel = false;
                this.stopRecording(cancel);
                break;
            case R.id.btn4:
                Intent listIntent = new Intent(this, MainActivity.class);
                listIntent.setAction("go_to_list");
                listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(listIntent);
                break;
            case R.id.btn5:
                Intent settingsIntent = new Intent(this, SettingActivity.class);
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
                break;
            case R.id.mainBtn:
                toggleRecording();
                break;
        }

    }

    /**
     * Clients in the same process cast this to LocalBinder to call the service directly.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Registers the Bluetooth and configuration receivers, creates the channels, then runs
     * initServices. The receivers stay registered until onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        bluetoothFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        bluetoothFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        bluetoothFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        IntentFilter configFilter = new IntentFilter();
        configFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        registerReceiver(bluetoothReceiver, bluetoothFilter);
        registerReceiver(configReceiver, configFilter);
        createNotificationChannels();
        reserved();
        initServices();
    }

    /**
     * Unregisters both receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
        unregisterReceiver(configReceiver);
        // A recording is saved, playback ended and the panel removed. The SCO receiver goes
        // first, so a recording's finish, which comes on another thread, finds none to unregister.
        releaseSco();
        stopRecording(false);
        pausePlayback();
        releasePlayer();
        hideFloatingView();
    }

    /**
     * Maps each action from the notification, widget or app onto a control method; unknown actions
     * and a null intent are ignored. START_STICKY asks the system to recreate the service after it
     * is killed, and that restart delivers a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && !intent.getAction().isEmpty()) {

            switch (intent.getAction()) {
                case "hide_floating_view":
                    hideFloatingView();
                    break;
                case "show_floating_view":
                    showFloatingView();
                    break;
                case "create_foreground":
                    startForegroundNotification();
                    break;
                case "remove_foreground":
                    stopForeground(true);
                    break;
                case "stop_recording":
                    stopRecording(false);
                    break;
                case "cancel_recording":
                    stopRecording(true);
                    break;
                case "start_recording":
                    toggleRecording();
                    break;
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Frees a player that is not playing, so playback keeps going after clients unbind. Returning
     * true asks the system to call onRebind when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return true;
    }

    /**
     * Clears currentItem along with the player, so nothing refers to the released item.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentItem = null;
        }
    }

    /**
     * Returns the live recorder, or null when no recording is running.
     */
    public AudioRecorder getRecorder() {
        return recorder;
    }

    /**
     * Returns the live player, or null before playback and after it is released.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    void cancelPlaybackNotification() {
        notificationManager.cancel(13);
    }


    void cancelRecordNotification() {
        notificationManager.cancel(12);
    }

    /**
     * Gives bound clients in the same process a direct reference to the running service.
     */
    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }
}
