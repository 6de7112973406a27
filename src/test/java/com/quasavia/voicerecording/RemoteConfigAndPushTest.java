/*
 * Checks that AdConfig.getRemoteValue returns fixed defaults for known keys and an empty string
 * for an unknown one, and that MyFCMService, given a messaging intent, posts a notification. The
 * notification's title and text must come from the message, and tapping it must open the app's
 * launcher activity.
 */
package com.quasavia.voicerecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quasavia.voicerecording.copy.AdConfig;
import com.quasavia.voicerecording.services.MyFCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigAndPushTest {

    @Test
    public void everyAdConfigKeyReturnsItsDefaultAndAnUnknownKeyIsEmpty() {
        // Exact defaults are asserted for two keys; the others need only be non-empty.
        assertEquals("100000", AdConfig.getRemoteValue(AdConfig.mintegralAppIdKey));
        assertEquals("com.example.callrecorder", AdConfig.getRemoteValue(AdConfig.callRecorderPackageKey));
        for (String key : new String[]{AdConfig.mintegralAppKeyKey, AdConfig.bannerAdUnitKey,
                AdConfig.interstitialAdUnitKey, AdConfig.triggerAdUnitKey, AdConfig.nativeSplashAdUnitKey,
                AdConfig.nativeListenTabAdUnitKey, AdConfig.nativeExitAdUnitKey, AdConfig.nativeDialogPopupUnitKey,
                AdConfig.nativeSettingAdUnitKey, AdConfig.openAppAdUnitKey}) {
            // The key is the failure message, so a failing key names itself.
            assertTrue(key, !AdConfig.getRemoteValue(key).isEmpty());
        }
        assertTrue(AdConfig.getRemoteValue(AdConfig.bannerAdUnitKey).startsWith("admob:"));
        assertEquals("", AdConfig.getRemoteValue("no_such_key"));
    }

    @Test
    public void aPushMessageDeliveredToTheServicePostsItsNotification() {
        Context context = RuntimeEnvironment.getApplication();
        // The action and gcm.notification extras form a notification message as the messaging
        // service receives it through a start command.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "New feature")
                .putExtra("gcm.notification.body", "Try the trimmer");
        // create and then startCommand with flags 0 and start id 1 deliver the intent the way the
        // system would.
        Robolectric.buildService(MyFCMService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted for one message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New feature", shadowOf(notification).getContentTitle().toString());
        assertEquals("Try the trimmer", shadowOf(notification).getContentText().toString());
        // Only components are compared, so extra flags or extras on the content intent don't
        // affect the check.
        assertEquals(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());
    }
}
