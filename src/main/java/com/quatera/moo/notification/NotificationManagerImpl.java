/*
 * Bridges the game's NotificationManager interface to Android. register() computes the schedule
 * from game data and the time zone, then on the UI thread stores it, resets the last check time
 * and starts the repeating alarm. stop() cancels the alarm, clears the stored data and removes the
 * app's posted notifications.
 */
package com.quatera.moo.notification;

import android.content.Context;

import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.NotificationManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.LocalNotificationLogic;
import com.quatera.moo.logic.LocalNotificationLogic.NotificationData;

import java.util.List;

public class NotificationManagerImpl implements NotificationManager {
    private final Context context;
    private final RootStage rootStage;

    public NotificationManagerImpl(final Context context, final RootStage rootStage) {
        this.context = context;
        this.rootStage = rootStage;
    }

    @Override
    public void register() {
        // The list is computed on the calling thread; only the Android calls are posted to the UI
        // thread.
        final List<NotificationData> items = LocalNotificationLogic.getNotificationDataList(rootStage.gameData, rootStage.environment.getTimeZone());
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationServiceManager.putNotificationData(context, items);
                    // Setting the last time to now means that entries already in the past never
                    // fire; only those scheduled after registration can.
                    NotificationServiceManager.putTime(context, System.currentTimeMillis());
                    NotificationServiceManager.startRepeatService(context);
                    Logger.debug("NotificationManagerImpl:register complete register");
                } catch (Exception e) {
                    Logger.debug("Failed to setup notification", e);
                }
            }
        });
    }

    @Override
    public void stop() {
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                // stopRepeatService also clears the preference file, so both the schedule and the
                // last time are gone.
                NotificationServiceManager.stopRepeatService(context);
                android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();
            }
        });
    }
}
