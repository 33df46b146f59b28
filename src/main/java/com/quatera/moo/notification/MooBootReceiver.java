/*
 * Restarts the repeating local-notification alarm once the device finishes booting, because alarms
 * set through AlarmManager do not survive a reboot.
 */
package com.quatera.moo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatera.moo.AndroidLogger;

public class MooBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidLogger.log("MOO Boot");
        try {
            // 端末起動時にサービスを起動
            if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                NotificationServiceManager.startRepeatService(context);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed rather than crashing the receiver.
            AndroidLogger.log("MOO Boot error" + e.getMessage());
        }
    }
}
