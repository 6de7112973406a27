/*
 * Tests the ways AudioService is driven from outside the app's screens, by sending it the action
 * strings that a notification, widget or floating panel would send. Robolectric records started
 * services instead of running them, so deliver plays the system's part and feeds each recorded
 * Intent to onStartCommand; send and tapNotification both end in it. start builds the service
 * through Device and swaps in a real-time microphone, so a recording grows at roughly the tone's
 * playing rate. Tests therefore wait until the WAV file passes its 44-byte header. setUp gives
 * each test a new AppPreferences pointed at one folder, and tearDown stops any recording a test
 * left running.
 */
package com.quasavia.voicerecording;

import static com.quasavia.voicerecording.MainActivityTest.TICKED;
import static com.quasavia.voicerecording.MainActivityTest.idle;
import static com.quasavia.voicerecording.MainActivityTest.text;
import static com.quasavia.voicerecording.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalravik.library.AudioRecorder;
import com.quasavia.voicerecording.activities.MainActivity;
import com.quasavia.voicerecording.activities.SettingActivity;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.services.AudioService;
import com.quasavia.voicerecording.ui.RecordWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * Issue 7: the recording surfaces outside the app's screens that AudioService drives: its
 * notifications, the home-screen widget, the floating recorder panel, Bluetooth and silent mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private Application app;
    private AppPreferences prefs;
    /**
     * Stays null until start() runs, which is why tearDown checks it before touching the recorder.
     */
    private AudioService service;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static singleton makes getInstance build a new AppPreferences for this
        // test's application, so settings from an earlier test do not carry over.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        prefs = AppPreferences.getInstance(app);
        folder = new File(Environment.getExternalStorageDirectory(), "Voice Recorder");
        prefs.setFolder(folder.getPath());
        // Every data source a MediaPlayer opens reports 1000 ms of duration and no preparation
        // delay, so code that measures a recorded file gets a length without decoding it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Only a recording that is still open is stopped. A test that failed mid-recording would
        // otherwise leave its recorder running into the next test.
        if (service != null && service.getRecorder() != null) {
            service.stopRecording(true);
        }
    }

    @Test
    public void foregroundNotificationButtonsSendActionsAndTextFollowsState() {
        prefs.setNotification(true);
        start();
        // 14 is the id the service posts its foreground notification under; foregroundNotification
        // reads the same id.
        assertEquals(14, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Ready", notificationText(R.id.notification_recorder_time));
        assertEquals("Recording 1", notificationText(R.id.notification_recorder_status));

        // With nothing recording, the pause/resume button starts a recording, and the status
        // switches from the next name to the open file's name.
        tapNotification(R.id.notification_button_pause_resume);
        assertNotNull(service.getRecorder());
        assertEquals("Recording 1.wav", notificationText(R.id.notification_recorder_status));
        waitFor(() -> notificationText(R.id.notification_recorder_time).matches(TICKED));

        tapNotification(R.id.notification_button_pause_resume);
        assertTrue(service.getRecorder().isPaused());
        assertEquals("Paused", notificationText(R.id.notification_recorder_time));

        // Cancelling from the paused state drops the recorder and deletes the file. The next name
        // stays Recording 1 because nothing was kept.
        tapNotification(R.id.notification_button_cancel);
        assertNull(service.getRecorder());
        assertFalse(new File(folder, "Recording 1.wav").exists());
        assertEquals("Ready", notificationText(R.id.notification_recorder_time));
        assertEquals("Recording 1", notificationText(R.id.notification_recorder_status));

        tapNotification(R.id.notification_button_pause_resume);
        // 44 bytes is a bare WAV header, so a longer file proves samples were written before the
        // stop.
        waitFor(() -> new File(folder, "Recording 1.wav").length() > 44);
        tapNotification(R.id.notification_button_stop);
        assertNull(service.getRecorder());
        assertTrue(new File(folder, "Recording 1.wav").length() > 44);
        assertEquals("Ready", notificationText(R.id.notification_recorder_time));
        // Only a kept recording moves the counter on: after the cancel it still read Recording 1,
        // and after the stop it reads Recording 2.
        assertEquals("Recording 2", notificationText(R.id.notification_recorder_status));
    }

    @Test
    public void recordingAndCompletedNotifications() {
        start();
        send("start_recording");
        // 12 is the id of the recording notification. It shows the open file's name and is removed
        // on stop.
        Notification recording = notification(12);
        assertEquals("Recording…", recording.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Recording 1.wav", recording.extras.getString(Notification.EXTRA_TEXT));
        waitFor(() -> new File(folder, "Recording 1.wav").length() > 44);

        send("stop_recording");
        assertNull(notification(12));
        // The stop posts the saved-recording notification under id 15 in its place.
        Notification completed = notification(15);
        assertEquals("Recording saved", completed.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent gives the Intent wrapped in the PendingIntent. The test can then check
        // its action and target, and launch MainActivity with it to see which page opens.
        Intent open = shadowOf(completed.contentIntent).getSavedIntent();
        assertEquals("go_to_list", open.getAction());
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Page 1 of the view pager is the recordings list; ListRecordedFragmentTest opens the list
        // by selecting the same item.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void widgetShowsCountAndItsButtonsDriveTheService() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager host = shadowOf(manager);
        int widget = host.createWidget(RecordWidget.class, R.layout.widget_recorder);
        // The host does not send the enabled broadcast itself, so the test delivers it to the
        // provider by hand before reading the widget.
        host.getAppWidgetProviderFor(widget).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        View view = host.getViewFor(widget);
        // The count is checked before start(), so it reflects what the provider drew before any
        // service existed.
        assertEquals("Recordings: 1", text(view, R.id.recorded_files_count));
        start();
        // The service's AppWidgetManager must be taken after start(); the proxy then routes the
        // service's partial updates into the host's view of this widget.
        applyPartialUpdates(AppWidgetManager.getInstance(service), host);

        // The widget button's PendingIntent only records a started service; deliver passes it to
        // the service.
        view.findViewById(R.id.app_widget_btn_record).performClick();
        deliver();
        assertNotNull(service.getRecorder());
        // Partial updates are applied through runnables posted to the main looper, so the test
        // idles before reading the widget's text.
        idle();
        assertEquals("Recording 1.wav", text(view, R.id.widget_outputFile));
        waitFor(() -> text(view, R.id.widget_timer).matches(TICKED));

        view.findViewById(R.id.app_widget_btn_cancel).performClick();
        deliver();
        assertNull(service.getRecorder());
        assertFalse(new File(folder, "Recording 1.wav").exists());

        view.findViewById(R.id.app_widget_btn_record).performClick();
        deliver();
        waitFor(() -> new File(folder, "Recording 1.wav").length() > 44);
        view.findViewById(R.id.app_widget_btn_stop).performClick();
        deliver();
        idle();
        assertNull(service.getRecorder());
        assertTrue(new File(folder, "Recording 1.wav").length() > 44);
        assertEquals("Ready", text(view, R.id.widget_timer));
        // As with the notification, the stop that kept the file advances the shown name to
        // Recording 2.
        assertEquals("Recording 2", text(view, R.id.widget_outputFile));
    }

    @Test
    public void floatingPanelExpandsIntoItsButtonsAndTheyAct() {
        prefs.setRecordHead(true);
        start();
        // Right after start, nothing is in the window manager, even with the pref on. The panel is
        // added only once overlay drawing is allowed and show_floating_view is sent.
        assertTrue(panelViews().isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        send("show_floating_view");
        View touchArea = panelView(R.id.touchArea);
        assertNotNull(touchArea);

        // tap also idles for 400 ms, so the menu's animations have finished before visibilities
        // are read.
        tap(touchArea);
        // When no recording is running, the expanded menu shows btn4 and btn5 and hides btn2.
        assertEquals(View.VISIBLE, panelView(R.id.menuContainer).getVisibility());
        assertEquals(View.VISIBLE, panelView(R.id.btn4).getVisibility());
        assertEquals(View.VISIBLE, panelView(R.id.btn5).getVisibility());
        assertEquals(View.INVISIBLE, panelView(R.id.btn2).getVisibility());
        panelView(R.id.mainBtn).performClick();
        assertNotNull(service.getRecorder());
        waitFor(() -> ((TextView) panelView(R.id.record_timer)).getText().toString().matches(TICKED));
        assertEquals(View.VISIBLE, panelView(R.id.record_timer).getVisibility());

        // While recording, the expanded menu shows btn2 and btn3 instead, and btn4 is hidden.
        tap(touchArea);
        assertEquals(View.VISIBLE, panelView(R.id.btn2).getVisibility());
        assertEquals(View.VISIBLE, panelView(R.id.btn3).getVisibility());
        assertEquals(View.INVISIBLE, panelView(R.id.btn4).getVisibility());
        panelView(R.id.mainBtn).performClick();
        assertTrue(service.getRecorder().isPaused());
        // btn3 cancels the paused recording and deletes its file; btn2 stops and keeps it.
        panelView(R.id.btn3).performClick();
        assertNull(service.getRecorder());
        assertFalse(new File(folder, "Recording 1.wav").exists());

        panelView(R.id.mainBtn).performClick();
        waitFor(() -> new File(folder, "Recording 1.wav").length() > 44);
        panelView(R.id.btn2).performClick();
        assertNull(service.getRecorder());
        assertTrue(new File(folder, "Recording 1.wav").length() > 44);
        assertEquals(View.INVISIBLE, panelView(R.id.record_timer).getVisibility());

        panelView(R.id.btn4).performClick();
        // Activities started from the service's context are recorded on the application's shadow,
        // not on an activity.
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals("go_to_list", list.getAction());
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        panelView(R.id.btn5).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void floatingPanelShownOnceSurvivesACancelledTouchAndHidingWhileItTucksAway() {
        ShadowSettings.setCanDrawOverlays(true);
        prefs.setRecordHead(true);
        start();
        send("show_floating_view");
        // The shown panel is added to the window manager as three views, and the later checks
        // count all of them.
        assertEquals(3, panelViews().size());
        View touchArea = panelView(R.id.touchArea);
        // A touch that the system cancels after the finger went down must not remove any of the
        // panel's views.
        touch(touchArea, 0, MotionEvent.ACTION_CANCEL);
        assertEquals(3, panelViews().size());
        // Once dragged, the panel snaps to the edge again on each state change, and when idle
        // it tucks away 2 s later.
        touch(touchArea, 100, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        // The state changes come after the drag, so each snap back to the edge runs before the
        // hide.
        send("start_recording");
        send("cancel_recording");
        send("hide_floating_view");
        // Three seconds of main-looper time covers the 2 s tuck-away described above, after which
        // no panel view is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(panelViews().isEmpty());
    }

    @Test
    public void bluetoothScoDropKeepsTheRecordingAndItsStopLetsGoOfTheLink() {
        prefs.setBluetooth(true);
        start();
        // Tapped twice while the link still connects.
        send("start_recording");
        // The second start arrives while the link is still connecting and must not open a second
        // recorder.
        send("start_recording");
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        AudioRecorder recorder = service.getRecorder();
        sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        // assertSame shows that the drop and reconnect neither replaced nor restarted the
        // recorder.
        assertSame(recorder, service.getRecorder());
        waitFor(() -> new File(folder, "Recording 1.wav").length() > 44);
        sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        send("stop_recording");
        // The test polls rather than checking once, so the SCO receiver may be unregistered after
        // stop_recording returns.
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.intentFilter.hasAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)));
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        // With the receiver gone, a later CONNECTED state starts nothing.
        assertNull(service.getRecorder());
        // Stopped while the link still connects.
        send("start_recording");
        send("stop_recording");
        // A stop sent before the link connected cancels the wait, so the late connection records
        // nothing.
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        assertNull(service.getRecorder());
    }

    @Test
    public void recordingThatCannotOpenItsFileRestoresTheRingerAndSaysSo() {
        prefs.setSilentMode(true);
        // Extension index 3 yields an .mp3 name, as the toast check below shows.
        prefs.setExtension(3);
        start();
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The slash turns the name into a path below a folder "Notes 3" that the test never
        // creates, so the recorder cannot open its file.
        service.beginRecording("Notes 3/4");
        assertNull(service.getRecorder());
        // The ringer is set back to vibrate even though no recording began.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Notes 3/4.mp3"));
    }

    @Test
    public void bluetoothRecordingWaitsForScoAndStopsWhenHeadsetGoes() {
        prefs.setBluetooth(true);
        start();
        send("start_recording");
        // With Bluetooth on, a start waits for the SCO link: neither the start itself nor
        // CONNECTING opens a recorder.
        assertNull(service.getRecorder());
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTING);
        assertNull(service.getRecorder());
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        assertNotNull(service.getRecorder());
        File file = new File(folder, "Recording 1.wav");
        waitFor(() -> file.length() > 44);
        // A headset disconnect request ends the recording and keeps what was written.
        app.sendBroadcast(new Intent("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED"));
        idle();
        assertNull(service.getRecorder());
        assertTrue(file.length() > 44);
        // The counter moved past the kept Recording 1, so it now stands at 2.
        assertEquals(2, prefs.getNoOfRecords());
        // The finished recording lets go of the SCO link: a later connection records nothing.
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.intentFilter.hasAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)));
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        assertNull(service.getRecorder());
    }

    @Test
    public void silentModeSilencesTheRingerWhileRecording() {
        prefs.setSilentMode(true);
        start();
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // A stop with nothing recording (the notification's or widget's button) leaves the ringer.
        send("stop_recording");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        send("start_recording");
        // While recording, silent mode forces the ringer to silent; the stop restores the mode it
        // found, vibrate here.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        send("stop_recording");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    /**
     * Order matters: prepare installs the instant microphone, and only after it can the real-time
     * one replace it. Clearing the recorded starts leaves deliver only what the test itself sends.
     */
    private void start() {
        service = Device.prepare(app);
        Device.microphone(true);
        shadowOf(app).clearStartedServices();
    }

    /** The system's part: hands what was sent to AudioService on to the running service. */
    private void deliver() {
        // Drains the recorded starts in order until none is left; every one gets flags 0 and
        // startId 1.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    private void send(String action) {
        app.startService(new Intent(app, AudioService.class).setAction(action));
        deliver();
    }

    /** The device's part: the SCO link's state as the system reports it. */
    private void sco(int state) {
        // The AudioManager's SCO flag is set before the broadcast, so a receiver that checks it
        // sees a state matching the broadcast.
        app.getSystemService(AudioManager.class).setBluetoothScoOn(state == AudioManager.SCO_AUDIO_STATE_CONNECTED);
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
        // Broadcast receivers run on the main looper, so the idle is what actually delivers the
        // state.
        idle();
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** The foreground notification as the status bar shows it. */
    private View foregroundNotification() {
        // The notification's RemoteViews are inflated again on every call, so each read or tap
        // uses the latest notification the service posted.
        return notification(14).contentView.apply(app, new FrameLayout(app));
    }

    private String notificationText(int id) {
        return text(foregroundNotification(), id);
    }

    private void tapNotification(int id) {
        foregroundNotification().findViewById(id).performClick();
        deliver();
    }

    /** The home screen's part: applies the service's partial widget updates to the shown widget. */
    private void applyPartialUpdates(AppWidgetManager manager, ShadowAppWidgetManager host) throws Exception {
        // The widget service interface is hidden from the SDK, so it is loaded by name and
        // implemented with a dynamic proxy.
        Class<?> widgetService = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        Handler main = new Handler(Looper.getMainLooper());
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(widgetService.getClassLoader(),
                new Class<?>[]{widgetService}, (proxy, method, args) -> {
                    // Only partial updates are handled; every other call, including any that
                    // expects a value, returns null.
                    if (method.getName().equals("partiallyUpdateAppWidgetIds")) {
                        // Posting to the main looper means reapplied views change only when a test
                        // idles. args[1] holds the widget ids and args[2] the partial RemoteViews.
                        main.post(() -> {
                            for (int id : (int[]) args[1]) {
                                ((RemoteViews) args[2]).reapply(app, host.getViewFor(id));
                            }
                        });
                    }
                    return null;
                }));
    }

    private java.util.List<View> panelViews() {
        // The panel is added through the service's own window manager, whose shadow lists the
        // views added to it.
        WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    private View panelView(int id) {
        // Returns the match from the first panel view that contains the id, or null when none
        // does, such as before the panel is shown.
        for (View window : panelViews()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    /** A finger's tap on the panel, then the time its animations take. */
    private static void tap(View view) {
        touch(view, 0, MotionEvent.ACTION_UP);
    }

    /** A finger down on the panel, then each action dx px to the right, then its animations' time. */
    private static void touch(View view, int dx, int... actions) {
        // Events land at (5, 5), inside the view, and each follow-up comes 50 ms after the down,
        // shifted dx px.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int action : actions) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, action, 5 + dx, 5, 0));
        }
        // 400 ms of main-looper time lets the panel's animations and posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
