/*
 * Firebase Messaging calls onMessageReceived and onNewToken, and each only forwards to
 * onRemoteMessage or onTokenRefreshed, so a subclass changes behaviour by overriding those two.
 * The default onRemoteMessage creates the channel, builds a PendingIntent that launches the app,
 * then posts the notification; onTokenRefreshed does nothing.
 */
package com.android.library.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns an incoming message into onRemoteMessage and a new token into onTokenRefreshed. By default
 * a message's title and body are shown as a notification that opens the app; the app's name
 * names the notification channel.
 */
public abstract class BaseFcmService extends FirebaseMessagingService {

    /**
     * Supplies the channel's visible name and, with "_fcm" appended, the channel id.
     */
    public abstract String getAppName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        onRemoteMessage(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        onTokenRefreshed(token);
    }

    public void onRemoteMessage(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part, so by default nothing is shown for them.
        if (notification == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // For an app name "Recorder" this gives the id "Recorder_fcm".
        String channelId = getAppName() + "_fcm";
        // Channels exist only from API 26. Creating a channel that already exists again adds no
        // second channel, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, getAppName(), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Android 12 requires a mutability flag on every PendingIntent; FLAG_IMMUTABLE keeps the
        // launch intent fixed.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The current time cut to an int is the notification id, so a new message normally posts
        // beside earlier ones rather than replacing them.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    public void onTokenRefreshed(String token) {
    }
}
