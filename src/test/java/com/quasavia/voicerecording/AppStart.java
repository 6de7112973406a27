/*
 * Runs the app's first launch under Robolectric the way a launcher would, and saves each screen as
 * a PNG. Device.prepare readies the device and the bound AudioService. SplashActivity is then
 * built from the package manager's launch intent. Clicking the checkbox and then the button makes
 * the splash record a started activity, which the test builds from that same intent. save draws an
 * activity only after the main looper has idled, so any work the activity posted has run before
 * the screen is captured.
 */
package com.quasavia.voicerecording;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quasavia.voicerecording.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, kept out of the test run (mvn test -Dtest=AppStart): opens the app from its launcher
 * as a device would, taps through the first-run terms into the main screen and saves a PNG of each
 * screen under target/screens, on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Runs before any activity exists, so that binding to AudioService already reaches the
        // prepared service.
        Device.prepare(RuntimeEnvironment.getApplication());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Runs the tasks the splash posted while it was set up, so the saved screen shows them
        // done.
        shadowOf(Looper.getMainLooper()).idle();
        save(splash.get(), "splash");

        splash.get().findViewById(R.id.call_done_checkbox).performClick();
        splash.get().findViewById(R.id.button).performClick();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // The next screen's class is read from the recorded intent, so the test follows whichever
        // screen the splash chose. asSubclass throws ClassCastException if that class is not an
        // Activity.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(main, "main");
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor's size comes from the layout that setup ran on the w360dp-h640dp screen.
        // createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory. When the folder already exists, mkdirs
        // returns false, and that result is ignored.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + out);
    }
}
