/*
 * Forwards each incoming Firebase Cloud Messaging message and each refreshed token unchanged to
 * BaseFcmService, and returns "audiorecorder" from getAppName.
 */
package com.quasavia.voicerecording.services;

import com.android.library.fcm.BaseFcmService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFCMService extends BaseFcmService {
    @Override
    public void onRemoteMessage(RemoteMessage remoteMessage) {
        super.onRemoteMessage(remoteMessage);
    }

    @Override
    public void onTokenRefreshed(String token) {
        super.onTokenRefreshed(token);
    }

    @Override
    public String getAppName() {
        return "audiorecorder";
    }
}
