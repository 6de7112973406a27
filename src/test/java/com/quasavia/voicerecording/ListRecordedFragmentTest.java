/*
 * Tests the recordings list page of MainActivity and the trimmer against files written into a
 * Recordings folder. setUp clears the AppPreferences singleton, prepares the device and points the
 * preferences at that folder. wav writes each test file with a chosen modification time and
 * registers its duration with ShadowMediaPlayer. openList builds MainActivity, moves to the list
 * page and finds the fragment's view and RecyclerView. The helpers then drive row menus, popups,
 * dialogs and activity results through Robolectric's shadows. idle advances the main looper by 100
 * ms, and waitFor repeats it for up to 5 s until a condition holds.
 */
package com.quasavia.voicerecording;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.quasavia.voicerecording.activities.ChooseFolderActivity;
import com.quasavia.voicerecording.activities.MainActivity;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.fragments.ListRecordedFragment;
import com.quasavia.voicerecording.helpers.trimmer.TrimmerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ListRecordedFragmentTest {

    private Application app;
    private com.quasavia.voicerecording.services.AudioService service;
    private File folder;
    private MainActivity main;
    /**
     * The list fragment's root view, set by openList; row menus, player controls and the
     * empty-folder text are found under it.
     */
    private View page;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The preferences are cleared before Device.prepare creates the service, so the service
        // reads this test's settings.
        resetPreferences();
        app = RuntimeEnvironment.getApplication();
        service = Device.prepare(app);
        folder = new File(Environment.getExternalStorageDirectory(), "Recordings");
        folder.mkdirs();
        AppPreferences.getInstance(app).setFolder(folder.getAbsolutePath());
        AppPreferences.getInstance(app).markCallRecorderTried();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the singleton again, so a later test class does not inherit this one's folder and
        // flags.
        resetPreferences();
    }

    @Test
    public void listNewestFirstPullReloadsEmptyFolderSaysSo() throws Exception {
        // At 16000 bytes per second, 16000 bytes last 1 s and 48000 last 3 s; the modification
        // times make new.wav the newer file.
        File old = wav("old.wav", new byte[16000], 1_000_000_000L);
        File recent = wav("new.wav", new byte[48000], 2_000_000_000L);
        openList(2);
        assertEquals("[new.wav, old.wav]", names().toString());
        View row = list.getChildAt(0);
        assertEquals("00:03", text(row, R.id.durationTextView));
        // The size includes the 44-byte header: 48044 / 1048576 ≈ 0.0458, shown as "0.05 MB".
        assertEquals(String.format("%.2f MB", 48044 / 1048576.0), text(row, R.id.sizeTextView));
        assertEquals(android.text.format.DateFormat.format("hh:mm   dd MMMM", 2_000_000_000L).toString(), text(row, R.id.dateTextView));
        assertEquals(View.GONE, page.findViewById(R.id.no_file_text).getVisibility());
        old.delete();
        recent.delete();
        // Deleting the files changes nothing shown until a pull reloads the folder.
        pull();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_file_text).getVisibility());
    }

    /** Plays through ShadowPlaybackMediaPlayer, the device's playback params. */
    @Test
    public void tapPlaysAndPlayerControlsAct() throws Exception {
        // 960000 bytes / 16 gives 60000 ms, the seek bar's maximum and the "01:00" shown.
        File file = wav("talk.wav", new byte[960000], 1_000_000_000L);
        openList(1);
        list.getChildAt(0).performClick();
        idle();
        MediaPlayer player = service.getMediaPlayer();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_controls).getVisibility());
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // Playback posts the listening notification.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 13 is the id of the playback notification, which carries the file's name as its text.
        assertEquals("talk.wav", shadowOf(shadowOf(notifications).getNotification(13)).getContentText().toString());
        SeekBar seek = page.findViewById(R.id.seekbar);
        waitFor(() -> seek.getMax() == 60000);
        assertEquals("01:00", text(page, R.id.text_duration));

        page.findViewById(R.id.button_play).performClick();
        assertFalse(player.isPlaying());
        page.findViewById(R.id.button_play).performClick();
        assertTrue(player.isPlaying());
        // Dragging to half the bar's width must land past 20000 ms of 60000. The tolerances of
        // 300, 400 and 500 ms allow for playback running on between the steps.
        drag(seek, seek.getWidth() / 2f);
        int dragged = seek.getProgress();
        idle();
        assertTrue(dragged > 20000);
        assertEquals(dragged, player.getCurrentPosition(), 300);
        // Forward jumps 10 s from the dragged point; back returns to it.
        page.findViewById(R.id.button_fwd).performClick();
        idle();
        assertEquals(dragged + 10000, player.getCurrentPosition(), 400);
        page.findViewById(R.id.button_rev).performClick();
        idle();
        assertEquals(dragged, player.getCurrentPosition(), 500);

        // The speed popup is opened and used twice, choosing 0.5x and then 2x; only the last
        // choice must stick.
        for (int id : new int[]{R.id.speed_05, R.id.speed_2}) {
            page.findViewById(R.id.text_speed).performClick();
            idle();
            clickPopup(id);
        }
        assertEquals(2f, player.getPlaybackParams().getSpeed(), 0);
        assertEquals("2x", text(page, R.id.text_speed));

        // with repeat on the end starts it over, with it off playback stops there
        page.findViewById(R.id.button_repeat).performClick();
        assertTrue(AppPreferences.getInstance(app).isRepeat());
        // Dragging to the bar's end reaches the end of playback. With repeat on, a second later
        // playback is running again within its first 2 s.
        drag(seek, seek.getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying() && player.getCurrentPosition() < 2000);
        page.findViewById(R.id.button_repeat).performClick();
        drag(seek, seek.getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With repeat turned back off, the same drag leaves the player stopped.
        assertFalse(player.isPlaying());
    }

    /** Drags the seek bar's thumb to x as a finger would. */
    private static void drag(View bar, float x) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Down at the left edge, move to x, then up at x, all at half the bar's height and 50 ms
        // apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void sortMenuReordersList() throws Exception {
        wav("b.wav", new byte[1600], 3_000_000_000L);
        wav("a.wav", new byte[1600], 1_000_000_000L);
        wav("c.wav", new byte[1600], 2_000_000_000L);
        // By modification time the order is b, c, a, so the name sort below is what changes it.
        openList(3);
        shadowOf(main).clickMenuItem(R.id.sort_name);
        // Names come out descending until sort_ascending is chosen.
        assertEquals("[c.wav, b.wav, a.wav]", names().toString());
        shadowOf(main).clickMenuItem(R.id.sort_ascending);
        assertEquals("[a.wav, b.wav, c.wav]", names().toString());
        // A PopupMenu supplies a blank Menu, so the check marks can be read from the items the
        // activity itself inflates and prepares.
        Menu menu = new PopupMenu(main, page).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.sort_name).isChecked());
        assertTrue(menu.findItem(R.id.sort_ascending).isChecked());
        // a name without a dot is tested whole, so "wav" is listed, and sorts first by format
        wav("wav", new byte[1600], 500_000_000L);
        // The new file appears only after a pull reloads the folder.
        pull();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        shadowOf(main).clickMenuItem(R.id.sort_format);
        assertEquals("wav", names().get(0));
    }

    @Test
    public void shareSendsContentUriTrimOpensTrimmer() throws Exception {
        File file = wav("memo.wav", new byte[16000], 0);
        // With a modification time of 0, the single file is the only row.
        openList(1);
        itemMenu(R.id.menu_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share uses the file provider's content URI, not a file path; the folder under
        // external storage appears in its path.
        assertEquals(Uri.parse("content://com.quasavia.voicerecording.fileprovider/external/Recordings/memo.wav"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        itemMenu(R.id.menu_trim);
        Intent trim = shadowOf(main).getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, trim.getAction());
        // The trimmer receives the plain absolute path as its data, the same form trim() passes.
        assertEquals(file.getAbsolutePath(), trim.getData().toString());
    }

    @Test
    public void renameRefusesEmptyOrTakenNameDeleteAsks() throws Exception {
        File one = wav("one.wav", new byte[16000], 1_000_000_000L);
        wav("two.wav", new byte[16000], 2_000_000_000L);
        // Row 0 is two.wav, the newer file, so the menus below act on it.
        openList(2);
        itemMenu(R.id.menu_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(R.id.rename_input);
        // Both an empty name and one already taken by one.wav keep the dialog open and put the
        // error text into the hint.
        for (String refused : new String[]{"", "one"}) {
            name.setText(refused);
            dialog.findViewById(R.id.dialog_button_save).performClick();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.error_file_name), name.getHint().toString());
        }
        // The renamed file's duration is registered under its new path before the rename, so the
        // list can read it.
        media(new File(folder, "three.wav"), 1000);
        name.setText("three");
        dialog.findViewById(R.id.dialog_button_save).performClick();
        waitFor(() -> names().contains("three.wav"));
        assertFalse(dialog.isShowing());
        assertEquals("File renamed to three", ShadowToast.getTextOfLatestToast());
        // three.wav still sorts first, since the list keeps ordering by modification time.
        assertEquals("[three.wav, one.wav]", names().toString());
        assertFalse(new File(folder, "two.wav").exists());

        itemMenu(R.id.menu_delete);
        // Choosing delete only asks: the file stays until the dialog's positive button is pressed.
        assertTrue(new File(folder, "three.wav").exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertFalse(new File(folder, "three.wav").exists());
        assertTrue(one.exists());
    }

    @Test
    public void copyAndMoveAskFolderShowCancellableProgress() throws Exception {
        // 200000 bytes of PCM make a 200044-byte file, the size checked after each finished copy.
        File file = wav("keep.wav", new byte[200000], 0);
        File copy = new File(Environment.getExternalStorageDirectory(), "Backup/keep.wav");
        openList(1);
        Dialog cancelled = pickFolder(R.id.menu_move, copy.getParentFile());
        // Waits, without idling the main looper, up to 5 s for the copy to catch up with the
        // source, then presses the progress dialog's cancel button.
        for (long end = System.currentTimeMillis() + 5000; copy.length() < file.length() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        cancelled.findViewById(R.id.actionButton).performClick();
        waitFor(() -> !cancelled.isShowing());
        assertEquals("Copy cancelled", ShadowToast.getTextOfLatestToast());
        // A cancelled move removes its partial copy and keeps the source.
        assertFalse(copy.exists());
        assertTrue(file.exists());
        // A directory at the copy's own path leaves the move nowhere to write, so it fails and the
        // source stays.
        copy.mkdirs();
        Dialog failed = pickFolder(R.id.menu_move, copy.getParentFile());
        waitFor(() -> !failed.isShowing());
        assertEquals("Copy failed", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
        // Copy and then move each run with the target cleared first; only the move removes the
        // source, which also empties the list.
        for (int id : new int[]{R.id.menu_copy, R.id.menu_move}) {
            copy.delete();
            Dialog progress = pickFolder(id, copy.getParentFile());
            assertTrue(progress.isShowing());
            waitFor(() -> !progress.isShowing());
            assertEquals(id == R.id.menu_copy ? "File copied" : "File moved", ShadowToast.getTextOfLatestToast());
            assertEquals(200044, copy.length());
        }
        assertFalse(file.exists());
        waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void ringtoneAsksSettingsGrantThenSetsIt() throws Exception {
        File file = wav("ring.wav", new byte[16000], 0);
        // the device's media store (Robolectric's refuses paths outside /storage)
        List<ContentValues> rows = new ArrayList<>();
        // Each insert is kept as a row and gets its 1-based position as its id, so the first
        // insert yields id 1.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { rows.add(v); return ContentUris.withAppendedId(u, rows.size()); }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        openList(1);
        // With the settings app-op refused, the ringtone action sends the user to this package's
        // write-settings screen instead of acting.
        writeSettings(AppOpsManager.MODE_ERRORED);
        itemMenu(R.id.menu_ringtone);
        Intent grant = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals(Uri.parse("package:com.quasavia.voicerecording"), grant.getData());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        itemMenu(R.id.menu_ringtone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(file.getAbsolutePath(), rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        // The default ringtone becomes the media-store URI for the file's path with the id the
        // insert returned.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), 1),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    /** WAV keeps the span's PCM under a new header, MP3 the frames starting in it (LAME's Xing frame left out), FLAC is refused. */
    @Test
    public void trimSavesChosenSpanPerFormat() throws Exception {
        // Each byte holds i/160 truncated to a byte, so every 160-byte run differs from its
        // neighbours. At 16000 bytes/s, the 48000 bytes last 3 s.
        byte[] pcm = new byte[48000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i / 160);
        }
        File file = wav("talk.wav", pcm, 0);
        byte[] original = Files.readAllBytes(file.toPath());
        // An empty span, from 3000 ms to 3000 ms, saves nothing and leaves the trimmer open.
        TrimmerActivity trimmer = trim(file, 3000, 3000);
        assertFalse(trimmer.isFinishing());
        trimmer = trim(file, 1000, 2000);
        assertEquals("00:01", text(trimmer, R.id.trim_start_text));
        assertTrue(trimmer.isFinishing());
        assertEquals("Saved talk_trim.wav", ShadowToast.getTextOfLatestToast());
        byte[] cut = Files.readAllBytes(new File(folder, "talk_trim.wav").toPath());
        // Offset 40 is the data chunk's size field: 1000 to 2000 ms is 1 s, so 16000 bytes from
        // offset 16000 on.
        assertEquals(16000, ByteBuffer.wrap(cut).order(ByteOrder.LITTLE_ENDIAN).getInt(40));
        assertArrayEquals(Arrays.copyOfRange(pcm, 16000, 32000), Arrays.copyOfRange(cut, 44, cut.length));
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));

        // MPEG-1 layer III, 128 kbps, 44.1 kHz, stereo: 417-byte frames of 1152 samples (26.1 ms)
        byte[] mp3 = new byte[101 * 417];
        // Each frame is filled with its own index and then given the same 4-byte header.
        for (int frame = 0; frame < 101; frame++) {
            Arrays.fill(mp3, frame * 417, frame * 417 + 417, (byte) frame);
            System.arraycopy(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0}, 0, mp3, frame * 417, 4);
        }
        // Puts the Xing tag inside the first frame, making it the info frame that the expected
        // output leaves out.
        System.arraycopy("Xing".getBytes(), 0, mp3, 36, 4);
        Files.write(new File(folder, "song.mp3").toPath(), mp3);
        // One frame lasts 1152/44100 ≈ 26.12 ms. Frame 39 starts at ≈ 1018.8 ms and frame 76 at ≈
        // 1985.3 ms, while frame 77 starts at ≈ 2011.4 ms; shifted by one, file frames 40 to 77
        // are bytes 40·417 up to 78·417.
        trimmer = trim(new File(folder, "song.mp3"), 1000, 2000);
        // audio frames 39..76 start within [1000, 2000) ms; audio frame n is file frame n + 1
        assertArrayEquals(Arrays.copyOfRange(mp3, 40 * 417, 78 * 417), Files.readAllBytes(new File(folder, "song_trim.mp3").toPath()));

        Files.write(new File(folder, "voice.flac").toPath(), new byte[100]);
        // A FLAC file is refused on opening: its name line says so and saving is disabled.
        trimmer = trim(new File(folder, "voice.flac"), 0, 0);
        assertTrue(text(trimmer, R.id.trim_file_name).contains("can't be trimmed"));
        assertFalse(trimmer.findViewById(R.id.trim_save).isEnabled());
    }

    private static TrimmerActivity trim(File file, int start, int end) {
        // The file's absolute path is passed as the data URI, as the list's trim action does; the
        // end bar is set before the start bar.
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath()))).setup().get();
        ((SeekBar) trimmer.findViewById(R.id.trim_end)).setProgress(end);
        ((SeekBar) trimmer.findViewById(R.id.trim_start)).setProgress(start);
        trimmer.findViewById(R.id.trim_save).performClick();
        return trimmer;
    }

    /**
     * The list is page 1 of the pager. The last ListRecordedFragment found supplies the page; if
     * there is none, page is null and the next line throws.
     */
    private void openList(int count) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListRecordedFragment) {
                page = fragment.getView();
            }
        }
        list = page.findViewById(R.id.list_recorded);
        // Rows are added asynchronously, so the test waits for the expected number of attached
        // children.
        waitFor(() -> list.getChildCount() == count);
    }

    private List<String> names() {
        // Idles first so pending adapter changes are laid out; only rows attached to the
        // RecyclerView are read.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.nameTextView));
        }
        return names;
    }

    /** Chooses the action, returns folder from the chooser it opens, gives the progress dialog. */
    private Dialog pickFolder(int action, File folder) {
        folder.mkdirs();
        itemMenu(action);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseFolderActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", folder.getAbsolutePath()));
        // The latest dialog at this point is the copy or move progress dialog started by the
        // result.
        return ShadowDialog.getLatestDialog();
    }

    /** A pull ends in SwipeRefreshLayout calling its listener once the spinner, never drawn here, settles. */
    private void pull() throws Exception {
        // The listener is private to SwipeRefreshLayout, so it is read by reflection and called
        // directly, as a finished pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    private void writeSettings(int mode) {
        // Sets the write-settings app-op for this app's uid and package, which the ringtone action
        // checks.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Opens the first row's menu and chooses id. */
    private void itemMenu(int id) {
        // Row 0 is the newest file under the default sort.
        list.getChildAt(0).findViewById(R.id.more_icon).performClick();
        idle();
        clickPopup(id);
    }

    /** Clicks the item id of the popup menu shown last. */
    private void clickPopup(int id) {
        // The popup is the last view added to the activity's window manager; its first children
        // are followed down to the ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        View menu = windows.get(windows.size() - 1);
        while (!(menu instanceof ListView)) {
            menu = ((ViewGroup) menu).getChildAt(0);
        }
        ListView items = (ListView) menu;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                // Clicks by adapter position with no row view; throws AssertionError if no item
                // has the id.
                items.performItemClick(null, i, id);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    /** Writes a WAV (8 kHz, 16-bit mono) of the given PCM into the folder, with the length MediaPlayer reads from it. */
    private File wav(String name, byte[] pcm, long modified) throws Exception {
        // Header: RIFF size 36 + data, a 16-byte fmt chunk, PCM format 1, one channel, 8000 Hz,
        // 16000 bytes/s, 2-byte frames of 16 bits, then the data chunk.
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length).put(pcm);
        File file = new File(folder, name);
        Files.write(file.toPath(), wav.array());
        // The modification time is what the list's default order and date column use.
        file.setLastModified(modified);
        // 16000 bytes/s is 16 bytes per ms, so for example 48000 bytes register as 3000 ms.
        media(file, pcm.length / 16);
        return file;
    }

    private static void media(File file, int duration) {
        // Durations are keyed by the path's data source, so a file must be registered under the
        // exact path the player opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition first, fails with "timed out" after 5 s, and otherwise idles the
        // main looper and sleeps 10 ms before checking again.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms, running any tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** AppPreferences keeps its first Context's preferences in a static: each test starts and leaves it unset. */
    static void resetPreferences() throws Exception {
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance build a new instance.
        instance.set(null, null);
    }
}
