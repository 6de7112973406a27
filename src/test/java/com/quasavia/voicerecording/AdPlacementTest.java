/*
 * Drives the app's activities through their lifecycles under Robolectric and checks each ad
 * placement by searching view trees and shown dialogs for the ad's label text. The main looper is
 * paused, so ad loads, timeouts and reloads run only when a test calls idle or idleFor. setUp
 * records the terms flag and tearDown writes it back, because startSplash overwrites it in the
 * shared AppPreferences instance. findText is the single lookup: tests use it directly on views,
 * and dialogsWith applies it to every dialog still on screen.
 */
package com.quasavia.voicerecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.matrixad.AdListener2;
import com.android.matrixad.chain.style.ResourceStyle;
import com.android.matrixad.dialog.AdDialogLauncher;
import com.android.matrixad.dialog.trigger.TriggerParser;
import com.quasavia.voicerecording.activities.MainActivity;
import com.quasavia.voicerecording.activities.SettingActivity;
import com.quasavia.voicerecording.activities.SplashActivity;
import com.quasavia.voicerecording.appopen.AppOpenManager;
import com.quasavia.voicerecording.copy.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's ad placements, each opened as a user would, with the default remote config (every
 * chain's first unit, AdMob, answers).
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementTest {

    private Application app;
    /**
     * The flag's value before the test, restored in tearDown so a true written by startSplash does
     * not leak into later tests.
     */
    private boolean termsAccepted;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        // Read before any test step writes the key; false when it was never set.
        termsAccepted = AppPreferences.getInstance(app).getBooleanPref("start_button_clicked_key", false);
    }

    /** AppPreferences' single instance outlives the test: later tests get the flag they had. */
    @After
    public void tearDown() {
        AppPreferences.getInstance(app).setBooleanPref("start_button_clicked_key", termsAccepted);
    }

    private static void idle() {
        // Runs every task already due without moving the clock, so tasks posted with a delay stay
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Moves the looper clock forward, running each task that falls due on the way; this is how
        // the splash timeout and the native reload are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Depth-first: the view itself is checked before its children, so the first match in layout
     * order wins. contentEquals compares the CharSequence, so styled text matches too. Returns
     * null when nothing matches.
     */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialogs on screen that hold the text, e.g. a full-screen ad's label. */
    static List<Dialog> dialogsWith(String text) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ShadowDialog keeps dialogs after they are dismissed; the isShowing check counts only
            // those still up.
            if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private ActivityController<MainActivity> startMain() {
        // setup() runs create through resume; the idle then runs what those steps posted, such as
        // the first ad loads.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** A returning user: the terms were accepted before and this is not the first open. */
    private ActivityController<SplashActivity> startSplash() {
        AppPreferences.getInstance(app).setBooleanPref("start_button_clicked_key", true);
        // commit() writes synchronously, so the value is in place before the splash reads it
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_time_open", false).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built with the package's launch intent, as a tap on the launcher icon would send.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        idle();
        return splash;
    }

    @Test
    public void recordPageShowsTheBanner() {
        MainActivity main = startMain().get();
        ViewGroup frame = main.findViewById(R.id.frameAdsContainer);
        // The banner is taken as the frame's first child.
        View banner = frame.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(findText(banner, "AdMob"));
        assertTrue(findText(banner, "AdMob").isShown());
    }

    @Test
    public void splashShowsItsNativeAdWithSkipAndTimesOutToTheMainScreen() {
        SplashActivity splash = startSplash().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.root_layout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.boyo).getVisibility());
        assertTrue(findText(splash.findViewById(R.id.native_container), "AdMob native ad").isShown());
        splash.findViewById(R.id.btn_skip_ad).performClick();
        // getNextStartedActivity removes the intent it returns, so the null check after the
        // timeout sees only a second start.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The timeout after a skip opens nothing a second time.
        idleFor(7);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The ad shows in setup's first idle; setup then runs the ad's animation on the clock.
        long shown = SystemClock.uptimeMillis();
        SplashActivity waiting = startSplash().get();
        // Measured from when the ad showed, not from now, since setup already moved the clock
        // while animating. Waiting to 5800 ms starts nothing; 400 ms more (6200 ms) opens the main
        // screen, so the timeout lies between 5.8 and 6.2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 5800 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(waiting).getNextStartedActivity());
        assertFalse(waiting.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(MainActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(waiting.isFinishing());

        // An ad that fails after the user pressed back opens nothing.
        SplashActivity left = startSplash().get();
        left.onBackPressed();
        View adView = ((ViewGroup) left.findViewById(R.id.native_container)).getChildAt(0);
        ((AdListener2) ReflectionHelpers.getField(adView, "adListener")).onAdFailed();
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void listPageAndSettingsShowTheirNativeAdsAndReloadEvery45s() {
        MainActivity main = startMain().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One idle covers both activities' posted loads.
        idle();
        TextView listTitle = findText(main.findViewById(R.id.native_ad_container), "AdMob native ad");
        TextView settingsTitle = findText(settings.findViewById(R.id.fl_adplaceholder), "AdMob native ad");
        assertEquals(View.VISIBLE, main.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.shimmer_view_container).getVisibility());
        // Clearing the titles marks the current ads: text that comes back can only come from a
        // reload.
        listTitle.setText("");
        settingsTitle.setText("");
        idleFor(30);
        assertEquals("", listTitle.getText().toString());
        assertEquals("", settingsTitle.getText().toString());
        // 30 s plus 16 s is 46 s: no reload by 30 s but one by 46 s, which brackets the 45 s
        // interval.
        idleFor(16);
        assertEquals("AdMob native ad", listTitle.getText().toString());
        assertEquals("AdMob native ad", settingsTitle.getText().toString());
    }

    @Test
    public void mainScreenShowsThePopupNativeAdTheSplashPreloaded() {
        startSplash();
        startMain();
        // get(0) fails with an exception if the popup never appeared.
        Dialog popup = dialogsWith("AdMob native ad").get(0);
        // The ad this launch's splash loaded on the application context.
        assertSame(app, ((ViewGroup) popup.findViewById(R.id.adContainer)).getChildAt(0).getContext());
        popup.findViewById(R.id.adCloseButton).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void returningToAListedScreenShowsTheAppOpenAdOnceAndSkipNextAdSkipsOne() {
        ActivityController<MainActivity> main = startMain();
        String label = "AdMob app open\n(tap to close)";
        // The first open's permission dialog, denied then granted, pauses the screen: no ad.
        main.pause();
        // Request code 1; -1 and 0 are the platform's denied and granted values, one per
        // permission.
        main.get().onRequestPermissionsResult(1, new String[]{"android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1, 0});
        // The pause and resume around the result stand in for the permission dialog; the dialog
        // count that follows must stay at zero.
        main.resume();
        idle();
        assertEquals(0, dialogsWith(label).size());
        // The ad loaded with the app, so the first return shows it.
        main.pause().stop().restart().start().resume();
        idle();
        assertEquals(1, dialogsWith(label).size());
        // Tapping the label closes the ad.
        findText(dialogsWith(label).get(0).getWindow().getDecorView(), label).performClick();
        idle();
        assertEquals(0, dialogsWith(label).size());

        // Static, and used up by one return: the next cycle shows nothing, the one after shows the
        // ad again.
        AppOpenManager.skipNextAd();
        main.pause().stop().restart().start().resume();
        idle();
        assertEquals(0, dialogsWith(label).size());
        main.pause().stop().restart().start().resume();
        idle();
        assertEquals(1, dialogsWith(label).size());
        findText(dialogsWith(label).get(0).getWindow().getDecorView(), label).performClick();
        idle();
        assertEquals(0, dialogsWith(label).size());
    }

    @Test
    public void triggerAdLoadsAndShowsForEachType() {
        MainActivity main = startMain().get();
        // The default trigger is an interstitial, shown once the main screen opens.
        assertEquals(1, dialogsWith("AdMob interstitial\n(tap to close)").size());

        // Each pair is a trigger in JSON and the label its ad shows. The default config answers
        // with the first unit, so the native chain shows AdMob, while the appWall chain lists only
        // family.
        String[][] cases = {
                {"{\"native\":{\"enable\":true,\"units\":\"admob:ca-app-pub-1/2,family:\"}}", "AdMob native ad"},
                {"{\"appWall\":{\"enable\":true,\"units\":\"family:\"}}", "AdFamily\n(tap to close)"}};
        for (String[] c : cases) {
            // A fresh launcher per case, so one case's trigger and listener cannot affect the
            // next.
            final AdDialogLauncher launcher = new AdDialogLauncher(main);
            launcher.setTrigger(TriggerParser.parse(c[0]));
            launcher.setAdSourceConfig(new ResourceStyle());
            launcher.setAdListener(new AdListener2() {
                @Override
                public void onAdLoaded() {
                    // Showing from onAdLoaded lets a single idle both load and show the ad.
                    launcher.showAd(main);
                }
            });
            launcher.loadAd();
            idle();
            // c[1] is the failure message, naming the case that failed.
            assertNotNull(c[1], findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), c[1]));
        }
    }

    @Test
    public void exitDialogShowsItsNativeAdAndExitsOnConfirm() {
        MainActivity main = startMain().get();
        // Back on the main screen opens the exit dialog instead of finishing.
        main.onBackPressed();
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(findText(exit.findViewById(R.id.confirm_dialog_ad_container), "AdMob native ad").isShown());
        // Cancel closes the dialog and keeps the activity open.
        exit.findViewById(R.id.confirm_dialog_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle();
        exit = ShadowDialog.getLatestDialog();
        // Confirm closes the dialog and finishes the activity.
        exit.findViewById(R.id.confirm_dialog_confirm).performClick();
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());
    }
}
