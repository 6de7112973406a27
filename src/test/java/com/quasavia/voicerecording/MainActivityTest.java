/*
 * Robolectric tests open MainActivity the way a new user does and drive its record, pause, stop,
 * cancel and quick-filter controls. They assert on views, preferences, the service's recorder and
 * the WAV file growing in the chosen folder. setUp resets the preferences singleton and points it
 * at a fresh folder, each test calls launch() for a new activity, and tearDown stops any recording
 * still running. File sizes and the clock change in real time, so those checks go through waitFor,
 * which alternately idles the main looper and sleeps.
 */
package com.quasavia.voicerecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalravik.library.ui.PitchView;
import com.quasavia.voicerecording.activities.MainActivity;
import com.quasavia.voicerecording.activities.SplashActivity;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.services.AudioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Issue 4: the main screen as a new user meets it, from the launcher through the first-run terms,
 * recording into a chosen folder in the default WAV format.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A clock that has counted the first seconds of a recording. */
    static final String TICKED = "00:0[1-9]";

    private Application app;
    private AppPreferences prefs;
    /**
     * Service from Device.prepare; tests read its recorder to tell whether recording is live,
     * paused or stopped.
     */
    private AudioService service;
    /**
     * Every expected recording path is resolved inside this folder.
     */
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The preferences singleton outlives a test's application; each test starts as a new user.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        prefs = AppPreferences.getInstance(app);
        // Created before it is stored, so recordings can be written and listed there; the result
        // of mkdirs is not checked, so an existing folder is fine.
        folder = new File(Environment.getExternalStorageDirectory(), "Voice Recorder");
        folder.mkdirs();
        prefs.setFolder(folder.getPath());
        service = Device.prepare(app);
        Device.microphone(true);
        // Any data source a MediaPlayer opens reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Stops only a recording still live, so a failed test does not leave one running into the
        // next.
        if (service.getRecorder() != null) {
            service.stopRecording(true);
        }
    }

    @Test
    public void recordPageShowsDefaultNameAndFreeSpace() {
        MainActivity main = launch();
        assertEquals("Recording 1", text(main, R.id.edt_record_name));
        assertEquals(".wav", text(main, R.id.text_view_extension));
        // Device's 1 GB at the default 96 kbps.
        assertEquals("About 25 hours 27 minutes of recording left (1.00 GB free)", text(main, R.id.text_view_time_note));
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_view_time_note).getVisibility());
        // INVISIBLE rather than GONE: the timer keeps its layout space while hidden before
        // recording.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_record_timer).getVisibility());
    }

    @Test
    public void recordShowsTimerAndGraphAndPauseResumeToggles() throws Exception {
        MainActivity main = launch();
        // The same button starts, pauses and resumes, depending on the recorder's state.
        main.findViewById(R.id.btn_record).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_record_timer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pitch_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_edit_name).getVisibility());
        assertEquals("Recording 1.wav", text(main, R.id.text_record_name));
        // The clock must reach 1 to 9 seconds, proving it ticks.
        waitFor(() -> text(main, R.id.text_view_clock).matches(TICKED));
        PitchView pitch = main.findViewById(R.id.pitch_view);
        // A positive level at index 0 shows input reached the graph.
        assertTrue(pitch.leftLevelAt(0) > 0);

        main.findViewById(R.id.btn_record).performClick();
        assertTrue(service.getRecorder().isPaused());
        String paused = text(main, R.id.text_view_clock);
        // Sleeping past a full second and then idling lets any pending clock update run, so
        // unchanged text proves the clock froze while paused.
        Thread.sleep(1200);
        idle();
        assertEquals(paused, text(main, R.id.text_view_clock));

        main.findViewById(R.id.btn_record).performClick();
        assertFalse(service.getRecorder().isPaused());
        assertTrue(service.getRecorder().isRecording());
        waitFor(() -> !text(main, R.id.text_view_clock).equals(paused));
    }

    @Test
    public void stopSavesTheFileAndListsIt() {
        MainActivity main = launch();
        main.findViewById(R.id.btn_record).performClick();
        File file = new File(folder, "Recording 1.wav");
        // The standard WAV header is 44 bytes, so this waits for more than 8000 bytes of samples.
        waitFor(() -> file.length() > 44 + 8000);
        main.findViewById(R.id.btn_record_complete).performClick();
        // Stopping finishes later; the toast is the signal that it has completed.
        waitFor(() -> "RECORD FINISHED".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(service.getRecorder());
        assertTrue(file.length() > 44 + 8000);
        // A saved recording uses up its number, so the suggested name advances.
        assertEquals("Recording 2", text(main, R.id.edt_record_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_edit_name).getVisibility());
        RecyclerView list = main.findViewById(R.id.list_recorded);
        // The adapter count updates first; switching to page 1 and idling lays out the list so its
        // children exist.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Recording 1.wav", text(list.getChildAt(0), R.id.nameTextView));
    }

    @Test
    public void cancelAsksAndOnYesDeletesTheFile() {
        MainActivity main = launch();
        main.findViewById(R.id.btn_record).performClick();
        File file = new File(folder, "Recording 1.wav");
        waitFor(() -> file.length() > 44);

        main.findViewById(R.id.btn_record_cancel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative answer dismisses the dialog and keeps recording.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(service.getRecorder());
        assertTrue(file.exists());

        main.findViewById(R.id.btn_record_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(service.getRecorder());
        assertFalse(file.exists());
        // A cancelled recording does not use up its number.
        assertEquals("Recording 1", text(main, R.id.edt_record_name));
    }

    @Test
    public void recordTapBeforeTheServiceIsBoundDoesNothing() {
        // Binding to AudioService fails, so the activity never connects, and a record tap must
        // leave the recorder and timer untouched.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioService.class));
        MainActivity main = launch();
        main.findViewById(R.id.btn_record).performClick();
        assertNull(service.getRecorder());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_record_timer).getVisibility());
    }

    @Test
    public void existingNameGetsNumberAppended() throws Exception {
        // With "Recording 1" and suffixes (1) to (9) all taken, the next free name is "Recording
        // 1(10)", so the counter runs past one digit.
        assertTrue(new File(folder, "Recording 1.wav").createNewFile());
        for (int i = 1; i < 10; i++) {
            assertTrue(new File(folder, "Recording 1(" + i + ").wav").createNewFile());
        }
        MainActivity main = launch();
        main.findViewById(R.id.btn_record).performClick();
        assertEquals("Recording 1(10).wav", text(main, R.id.text_record_name));
        File file = new File(folder, "Recording 1(10).wav");
        waitFor(() -> file.length() > 44);
        // The existing empty file is not written to.
        assertEquals(0, new File(folder, "Recording 1.wav").length());
    }

    @Test
    public void quickFilterStoresBoostAndSkipSilenceAndReachesTheRecorder() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.btn_record).performClick();
        File file = new File(folder, "Recording 1.wav");
        waitFor(() -> file.length() > 44 + 8000);
        // Baseline before any filter: the loudest of the last 2000 samples is above 7000.
        assertTrue(loudestOfLast(file, 4000) > 7000);

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_quick_filter));
        // Advances the main looper 300 ms so tasks posted within that time run before the panel is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_quick_filter).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_quick_filter_overlay).getVisibility());

        // Boost page: switch on, slider all the way up (gain 4).
        main.findViewById(R.id.boost_switch).performClick();
        // Tapping past the end sets the maximum, which the boost stores as gain 4.
        slideToEnd(main.findViewById(R.id.boost_seekbar));
        assertTrue(prefs.isBoost());
        assertEquals(4.0f, prefs.getBoostValue(), 0.001f);
        assertEquals("4.00", text(main, R.id.boost_value_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.icon_boost).getVisibility());
        // Waiting for 8000 new bytes means the last 4000 bytes hold only samples written after the
        // boost; a peak over 30000 shows the gain reached the recorder.
        long boosted = file.length();
        waitFor(() -> file.length() > boosted + 8000 && loudestOfLast(file, 4000) > 30000);

        // Skip-silence page: switch on, threshold 90 dB, so the steady tone counts as silence.
        main.findViewById(R.id.btn_silence).performClick();
        slideToEnd(main.findViewById(R.id.silence_seekbar));
        assertTrue(prefs.isSkipSilence());
        assertEquals(90, prefs.getSkipSilenceValue());
        assertEquals("90 dB", text(main, R.id.silence_textview));
        // A size unchanged across 500 ms means nothing is written, while the recorder below still
        // reports recording, so samples are skipped rather than recording stopped.
        waitFor(() -> {
            long size = file.length();
            Device.sleep(500);
            return file.length() == size;
        });
        assertTrue(service.getRecorder().isRecording());
    }

    /** Opens the app from its launcher and taps through the first-run terms, as AppStart does. */
    private MainActivity launch() {
        // Starting from the launcher intent runs whatever activity the manifest marks as the entry
        // point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        splash.findViewById(R.id.call_done_checkbox).performClick();
        splash.findViewById(R.id.button).performClick();
        // MainActivity is built from the intent the splash screen actually started, so it gets
        // whatever extras the splash adds.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Taps a slider at its far end, as a finger would. */
    private static void slideToEnd(SeekBar seekBar) {
        long now = SystemClock.uptimeMillis();
        // x lies 10 px past the right edge, so the slider takes its maximum; y is 1 and meta state
        // 0.
        float x = seekBar.getWidth() + 10;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        // Up follows down 100 ms later at the same point, completing the tap.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        // Searching from the decor view also finds views inside fragments and pages of the window.
        return text(main.getWindow().getDecorView(), id);
    }

    /** The largest sample among the last bytes of a 16-bit PCM file. */
    static int loudestOfLast(File file, int bytes) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Skips the 44-byte header and clears the low bit to stay on a sample boundary: length
            // 10045 with 4000 bytes starts at 6044, and a file shorter than 4000 bytes starts at
            // 44.
            long start = Math.max(44, (in.length() - bytes) & ~1L);
            byte[] data = new byte[(int) (in.length() - start)];
            in.seek(start);
            in.readFully(data);
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int loudest = 0;
            while (buffer.remaining() >= 2) {
                loudest = Math.max(loudest, Math.abs(buffer.getShort()));
            }
            return loudest;
        } catch (java.io.IOException e) {
            // Wrapping the IOException lets lambdas passed to waitFor call this without a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs all tasks due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    static void waitFor(BooleanSupplier condition) {
        // 100 rounds with a 50 ms sleep give about 5 s; each check follows an idle, so pending UI
        // updates are applied first.
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Device.sleep(50);
        }
        throw new AssertionError("condition not met in 5 s");
    }
}
