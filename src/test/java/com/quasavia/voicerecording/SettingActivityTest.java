/*
 * Robolectric tests drive SettingActivity through clicks, dialogs and activity results, then check
 * both the stored AppPreferences and the subtitles the page's rows show. Each test starts from a
 * freshly built and resumed activity, with the same preference reset run before and after it. The
 * helpers at the bottom find rows, click, press back and drain the main looper, because most of
 * the page's reactions are posted there rather than run at once. Started activities and services
 * are read back from Robolectric's queues, and receiveResult feeds answers in as if the user
 * returned from a system screen or the folder chooser.
 */
package com.quasavia.voicerecording;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quasavia.voicerecording.activities.ChooseFolderActivity;
import com.quasavia.voicerecording.activities.SettingActivity;
import com.quasavia.voicerecording.copy.AppPreferences;
import com.quasavia.voicerecording.fragments.AdvancedFragment;
import com.quasavia.voicerecording.fragments.FiltersFragment;
import com.quasavia.voicerecording.services.AudioService;
import com.quasavia.voicerecording.ui.dialogs.ThemePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;
    private AppPreferences prefs;
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        // The reset helper runs before the activity is built, so the page reads the post-reset
        // values when it fills its rows.
        ListRecordedFragmentTest.resetPreferences();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        // setup() moves the activity through create, start and resume, so rows are bound and
        // clickable when each test begins.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        ListRecordedFragmentTest.resetPreferences();
    }

    @Test
    public void rowsShowValuesOpenWhatTheyNameBackClosesPageFirst() {
        assertEquals("Medium (16 kHz, 96 kbps)", subtitle(settings.findViewById(R.id.option_quality)));
        assertEquals(prefs.getFolder(), subtitle(settings.findViewById(R.id.option_folder)));
        // the folder chooser needs the storage grant first
        click(R.id.option_folder);
        // started() takes the next start-for-result from the queue, so each call returns a
        // different request or null when none is left.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().intent.getAction());
        // After Device.prepare, the same click opens ChooseFolderActivity instead of asking for
        // the storage grant.
        Device.prepare(app);
        click(R.id.option_folder);
        assertEquals(ChooseFolderActivity.class.getName(), started().intent.getComponent().getClassName());
        click(R.id.option_filters);
        assertTrue(page() instanceof FiltersFragment);
        // The first back only pops the sub-page from the frame; the activity finishes only when
        // back is pressed with no page left.
        back();
        assertNull(page());
        click(R.id.option_advanced);
        assertTrue(page() instanceof AdvancedFragment);
        assertEquals("WAV (PCM)", subtitle(row(R.id.item_encoder)));
        back();
        assertNull(page());
        assertFalse(settings.isFinishing());
        back();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void themePickerStoresThemeAndScreenRestartsInIt() {
        click(R.id.option_theme);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ThemePickerDialog);
        // Picking the second theme stores it and finishes the page; the activity it starts next is
        // rebuilt from that intent to prove the new theme is applied on creation.
        ShadowDialog.getLatestDialog().findViewById(R.id.themeSecondOption).performClick();
        idle();
        assertEquals(R.style.OrientationDarkTranslucent_Second, prefs.getTheme());
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, restart).setup().get();
        assertEquals(R.style.OrientationDarkTranslucent_Second, (long) shadowOf(again).callGetThemeResId());
    }

    @Test
    public void qualityEncoderSampleRateBitrateStoreChoiceSubtitlesFollow() {
        click(R.id.option_quality);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(44100, prefs.getSampleRate());
        assertEquals(320000, prefs.getBitrate());
        assertEquals("High (44.1 kHz, 320 kbps)", subtitle(settings.findViewById(R.id.option_quality)));
        click(R.id.option_advanced);
        row(R.id.item_encoder).performClick();
        Dialog encoder = ShadowDialog.getLatestDialog();
        ((ListView) encoder.findViewById(R.id.listChoices)).performItemClick(null, 3, 3);
        idle();
        assertEquals(".mp3", prefs.getExtension());
        assertEquals("MP3 (LAME)", subtitle(row(R.id.item_encoder)));
        row(R.id.item_samplerate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        assertEquals(16000, prefs.getSampleRate());
        assertEquals("16000 Hz", subtitle(row(R.id.item_samplerate)));
        row(R.id.item_bitrate).performClick();
        Dialog bitrate = ShadowDialog.getLatestDialog();
        ((SeekBar) bitrate.findViewById(R.id.bitrateSeekbar)).setProgress(6);
        bitrate.findViewById(R.id.okButton).performClick();
        idle();
        assertEquals(192000, prefs.getBitrate());
        assertEquals("192 kbps", subtitle(row(R.id.item_bitrate)));
        back();
        // Once the advanced values have been changed by hand, the quality row reads Custom instead
        // of a preset name.
        assertEquals("Custom", subtitle(settings.findViewById(R.id.option_quality)));
    }

    @Test
    public void stereoAndBluetoothStoreBluetoothLocksStereoOff() {
        click(R.id.option_stereo);
        assertTrue(prefs.isStereo());
        // Bluetooth availability is false here, so its row is disabled whatever stereo is set to.
        assertFalse(settings.findViewById(R.id.option_bluetooth).isEnabled());
        prefs.setBtAvailable(true);
        // The activity is built again after setBtAvailable because the test expects the row's
        // enabled state to be read when the page is built.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(R.id.option_bluetooth);
        assertTrue(prefs.isBluetooth());
        CompoundButton stereo = settings.findViewById(R.id.option_stereo).findViewById(R.id.setting_item_switch);
        // With Bluetooth on, the stereo switch shows off and cannot be toggled, though the stored
        // value stays true.
        assertFalse(stereo.isChecked() || stereo.isEnabled());
        // the stored stereo value is kept and shown again once Bluetooth is off
        assertTrue(prefs.isStereo());
        click(R.id.option_bluetooth);
        assertFalse(prefs.isBluetooth());
        assertTrue(stereo.isChecked() && stereo.isEnabled());
    }

    @Test
    public void filtersDialogsStoreNoiseThresholdAndBoost() {
        click(R.id.option_filters);
        row(R.id.item_skip_silence).performClick();
        Dialog noise = ShadowDialog.getLatestDialog();
        noise.findViewById(R.id.noiseSwitch).performClick();
        ((SeekBar) noise.findViewById(R.id.thresholdSeekBar)).setProgress(30);
        noise.findViewById(R.id.noiseCloseButton).performClick();
        assertTrue(prefs.isSkipSilence());
        assertEquals(30, prefs.getSkipSilenceValue());
        row(R.id.item_boost).performClick();
        Dialog boost = ShadowDialog.getLatestDialog();
        boost.findViewById(R.id.boosterSwitch).performClick();
        ((SeekBar) boost.findViewById(R.id.boosterSeekBar)).setProgress(1250);
        boost.findViewById(R.id.boostOkButton).performClick();
        assertTrue(prefs.isBoost());
        assertEquals(1.75f, prefs.getBoostValue(), 0.001f);
    }

    @Test
    public void advancedSwitchesStoreSendServiceActionsAskGrants() {
        click(R.id.option_advanced);
        row(R.id.item_notification).performClick();
        assertTrue(prefs.isNotification());
        // getNextStartedService pops the queue, so each toggle is checked against the one service
        // intent it sent.
        assertEquals("create_foreground", shadowOf(app).getNextStartedService().getAction());
        row(R.id.item_notification).performClick();
        assertFalse(prefs.isNotification());
        assertEquals("remove_foreground", shadowOf(app).getNextStartedService().getAction());

        // without the overlay grant the switch asks for it once and stays off
        row(R.id.item_recordhead).performClick();
        Intent overlay = started().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // A second started() of null shows that one click asks for the overlay grant only once.
        assertNull(started());
        assertFalse(prefs.isRecordHead());
        // granted in system settings: back here the switch is on and the view shows
        ShadowSettings.setCanDrawOverlays(true);
        // Returning from the overlay screen with the grant in place turns the switch on, stores it
        // and sends show_floating_view.
        shadowOf(settings).receiveResult(overlay, Activity.RESULT_OK, null);
        assertTrue(prefs.isRecordHead());
        assertTrue(((CompoundButton) row(R.id.item_recordhead).findViewById(R.id.setting_item_switch)).isChecked());
        assertEquals("show_floating_view", shadowOf(app).getNextStartedService().getAction());
        row(R.id.item_recordhead).performClick();
        assertFalse(prefs.isRecordHead());
        assertEquals("hide_floating_view", shadowOf(app).getNextStartedService().getAction());

        // silent mode asks for notification-policy access: refused, it turns off without asking again
        row(R.id.item_silent_mode).performClick();
        Intent policy = started().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, policy.getAction());
        // A refusal leaves the switch and the stored value off without a second request.
        shadowOf(settings).receiveResult(policy, Activity.RESULT_CANCELED, null);
        assertNull(started());
        assertFalse(((CompoundButton) row(R.id.item_silent_mode).findViewById(R.id.setting_item_switch)).isChecked());
        assertFalse(prefs.isSilentMode());
        // Asking again starts a new policy request; only after the grant is set does RESULT_OK
        // store silent mode on.
        row(R.id.item_silent_mode).performClick();
        policy = started().intent;
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(settings).receiveResult(policy, Activity.RESULT_OK, null);
        assertTrue(prefs.isSilentMode());
    }

    @Test
    public void folderChooserCreatesReturnsFolderSettingsShowRecordingsUse() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Two folders made under external storage give the chooser a known listing to compare
        // with.
        new File(root, "Music").mkdirs();
        new File(root, "Voice").mkdirs();
        AudioService service = Device.prepare(app);
        click(R.id.option_folder);
        // Pausing the settings page before building the chooser mirrors the order Android uses
        // when one activity opens over another.
        controller.pause();
        Intent pick = started().intent;
        ActivityController<ChooseFolderActivity> picker = Robolectric.buildActivity(ChooseFolderActivity.class, pick).setup();
        ChooseFolderActivity chooser = picker.get();
        // The rows are compared as sets, so the test does not depend on the order the chooser
        // lists them in.
        assertEquals(new HashSet<>(Arrays.asList("..", "Music", "Voice")), new HashSet<>(folders(chooser)));
        // an empty or taken name is refused with the hint shown; a new one is made and opened
        ((Toolbar) chooser.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_create_folder, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(R.id.folder_name);
        // Both an empty name and an existing one keep the dialog open and replace its hint with
        // the error text.
        for (String refused : new String[]{"", "Music"}) {
            name.setText(refused);
            dialog.findViewById(R.id.button_create_folder).performClick();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.error_folder_name), name.getHint().toString());
        }
        name.setText("Notes");
        dialog.findViewById(R.id.button_create_folder).performClick();
        assertFalse(dialog.isShowing());
        File notes = new File(root, "Notes");
        // After a successful create, the chooser opens the new folder and shows its absolute path.
        assertEquals(notes.getAbsolutePath(), text(chooser.findViewById(R.id.path_view)));

        chooser.findViewById(R.id.button_choose).performClick();
        picker.pause();
        // The chooser's result code and intent are handed back by hand, as Robolectric does not
        // deliver results between separate controllers.
        shadowOf(settings).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        controller.resume();
        assertEquals(notes.getAbsolutePath(), subtitle(settings.findViewById(R.id.option_folder)));
        service.beginRecording("memo");
        File memo = new File(notes, "memo.wav");
        // Recording writes the file asynchronously, so this polls every 10 ms for up to 5 seconds
        // before stopping.
        for (long end = System.currentTimeMillis() + 5000; !memo.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        service.stopRecording(false);
        assertTrue(memo.exists());
    }

    private static List<String> folders(ChooseFolderActivity chooser) {
        // Idling first lets the RecyclerView bind; only its attached children are read, not every
        // adapter item.
        idle();
        RecyclerView list = chooser.findViewById(R.id.recycler_view_folder);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i).findViewById(R.id.nameTextView)));
        }
        return rows;
    }

    private ShadowActivity.IntentForResult started() {
        return shadowOf(settings).getNextStartedActivityForResult();
    }

    private Fragment page() {
        return settings.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** A row of the page open in the frame. */
    private View row(int id) {
        // Needs a sub-page open in the frame; with none, page() is null and this throws.
        return page().getView().findViewById(id);
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
        // Draining the main looper runs posted fragment transactions and dialog work before the
        // test checks the result.
        idle();
    }

    private void back() {
        settings.onBackPressed();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String subtitle(View row) {
        return text(row.findViewById(R.id.setting_subtitle));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
