/*
 * Builds and posts one system notification with a fixed title, the given body text, and a tap
 * action that opens AndroidLauncher. Each instance only holds its context, text and id, and show()
 * does all the work, so it can be created and shown from receivers, services or message handlers.
 * Posting under an id already in use replaces the earlier notification with that id.
 */
package com.quatera.moo.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.AndroidLogger;
import com.quatera.moo.R;

public class MooNotification {
    /**
     * Notifications are posted to this channel id; on Android 8 and later the channel must already
     * exist for them to appear.
     */
    public static final String CHANNEL_ID = "moo_notification_channel";
    public static final String NOTIFICATION_TITLE = "MOOMIN";
    /**
     * Every instance uses this same request code with the same launcher intent, so all
     * notifications share one tap PendingIntent.
     */
    private final int REQUEST_CODE = 9999;

    private Context ctx;
    private String text;
    private int id;

    public MooNotification(final Context ctx, final String text, final int id) {
        this.ctx = ctx;
        this.text = text;
        this.id = id;
    }

    public void show() {
        AndroidLogger.log("notification show:" + text);
        try {
            Intent intent = new Intent(ctx, AndroidLauncher.class);

            PendingIntent contentIntent = PendingIntent.getActivity(ctx, REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.icon_small);
            builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon));
            builder.setTicker(text);
            builder.setContentTitle(NOTIFICATION_TITLE);
            builder.setContentText(text);
            // BigTextStyle lets long text expand past the single collapsed line.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();

            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, notification);
        } catch (Throwable e) {
            AndroidLogger.log("MooNotification#show error:" + e.getMessage(), e);
        }

    }
}
