/*
 * Turns each incoming FCM data message into a visible notification. The payload goes to Tapjoy
 * first, and its "default" entry becomes the notification text. Every message uses the fixed FCM
 * notification id, so a newer message replaces the previous one.
 */
package com.quatera.moo.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quatera.moo.AndroidLogger;
import com.tapjoy.Tapjoy;

import java.util.Map;

/**
 * FCMの通知を受け取る
 */
public class MooFcmReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // Tapjoy gets the payload before the null check, so it sees the message even when no
        // notification is shown.
        Tapjoy.setReceiveRemoteNotification(getApplicationContext(), data);

        // dataがnullの場合も通知たくないので無視
        if (data == null) {
            return;
        }

        try {
            String text = data.get("default");
            // A missing "default" key still shows a notification, with empty body text.
            if (text == null) {
                text = "";
            }

            new MooNotification(this, text, NotificationConstants.FCM_NOTIFICATION_ID).show();

        } catch (Exception e) {
            AndroidLogger.log("FCM receive error.", e);
        }
    }
}
