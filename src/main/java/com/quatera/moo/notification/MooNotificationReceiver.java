/*
 * Runs on each tick of the repeating alarm and shows at most one due local notification. It reads
 * the last check time and the stored schedule from shared preferences, and picks an entry whose
 * time falls in [lastTime, now). It shows that entry, then records now as the new last time, so
 * the next tick starts where this one ended.
 */
package com.quatera.moo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatera.moo.AndroidLogger;
import com.quatera.moo.logic.LocalNotificationLogic.NotificationData;

import java.util.List;

/**
 * プッシュ通知の追い撃ち。
 */
public class MooNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        AndroidLogger.log("MooNotificationReceiver : onReceive");
        try {
            final long time = System.currentTimeMillis();

            final long lastTime = NotificationServiceManager.getLastTime(context);

            final List<NotificationData> notificationData = NotificationServiceManager.getNotificationData(context);
            NotificationData scheduleItem = null;
            // When several entries fall in the window, the last one in list order wins; e.g. with
            // lastTime 10:00, entries at 10:01 and 10:03, and a check at 10:05, only the 10:03
            // text is shown.
            for (final NotificationData data : notificationData) {
                if (lastTime <= data.time && data.time < time) {
                    scheduleItem = data;
                }
            }

            AndroidLogger.log("MooNotificationReceiver: notificationData = " + (scheduleItem != null ? (" text = " + scheduleItem.text + ", time = " + scheduleItem.time) : "null"));
            if (scheduleItem != null) {
                new MooNotification(context, scheduleItem.text, NotificationConstants.LOCAL_NOTIFICATION_ID).show();
            }
            // The time is saved even when nothing matched, so entries skipped over are never shown
            // later.
            NotificationServiceManager.putTime(context, time);
        } catch (Exception e) {
            AndroidLogger.log("MooNotificationReceiver#onReceive error " + e.getMessage());
        }
    }
}
