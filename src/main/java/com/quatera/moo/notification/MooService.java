/*
 * A started Service that runs the same due-notification check as the alarm receiver. It reads the
 * last check time and the stored schedule, shows the last entry whose time falls in [lastTime,
 * now), and saves now as the new last time. Binding is not supported, and the service asks not to
 * be recreated if its process is killed.
 */
package com.quatera.moo.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.multidex.MultiDex;

import com.quatera.moo.AndroidLogger;
import com.quatera.moo.logic.LocalNotificationLogic.NotificationData;

import java.util.List;

/**
 * プッシュ通知の追い撃ち（バックアップ)。
 */
public class MooService extends Service {

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before any class from a secondary dex
        // file is loaded.
        MultiDex.install(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        AndroidLogger.log("onStartCommand : MooService");
        try {
            final long time = System.currentTimeMillis();

            final long lastTime = NotificationServiceManager.getLastTime(this);

            final List<NotificationData> notificationData = NotificationServiceManager.getNotificationData(this);
            NotificationData scheduleItem = null;
            for (final NotificationData data : notificationData) {
                // The last matching entry in list order wins, as in the alarm receiver.
                if (lastTime <= data.time && data.time < time) {
                    scheduleItem = data;
                }
            }

            if (scheduleItem != null) {
                new MooNotification(this, scheduleItem.text, NotificationConstants.LOCAL_NOTIFICATION_ID).show();
            }
            // Saved even when nothing matched, so entries in the passed window are not shown
            // later.
            NotificationServiceManager.putTime(this, time);
        } catch (Exception e) {
            AndroidLogger.log("MooService#onStartCommand error " + e.getMessage());
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is explicitly started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
