/*
 * Passes each new Firebase Cloud Messaging device token to the Tapjoy SDK as soon as it is issued.
 */
package com.quatera.moo.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.tapjoy.Tapjoy;

/**
 * FCMのデバイストークンが更新された時の実処理
 */
public class FCMTokenService extends FirebaseMessagingService {
    @Override
    public void onNewToken(final String token) {
        Tapjoy.setDeviceToken(token);
    }
}
