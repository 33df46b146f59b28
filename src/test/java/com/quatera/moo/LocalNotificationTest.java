/*
 * Checks the game's local notifications under Robolectric by reading the shadow alarm and
 * notification managers. The notification manager's register stores the notification items and a
 * last-check time, and schedules a single repeating alarm that broadcasts to
 * MooNotificationReceiver. Its stop clears the alarm, the items, the time and any shown
 * notification. The receiver test stores items and a last time directly and checks which one item
 * it shows. The boot test checks that the check is scheduled again only for the boot-completed
 * action.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.LocalNotificationLogic.NotificationData;
import com.quatera.moo.notification.MooBootReceiver;
import com.quatera.moo.notification.MooNotification;
import com.quatera.moo.notification.MooNotificationReceiver;
import com.quatera.moo.notification.NotificationConstants;
import com.quatera.moo.notification.NotificationServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications: the game's items are stored and checked by a repeating alarm. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * Shadow of the application's AlarmManager; its scheduled alarm list is what the assertions
     * inspect.
     */
    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Shadow of the system NotificationManager; its size is the count of notifications currently
     * posted.
     */
    private static ShadowNotificationManager notifications(Context context) {
        return shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Asserts exactly one alarm: wall-clock RTC type, repeating every INTERVAL, first firing one
     * interval after scheduling. from and to are clock readings taken around the scheduling call,
     * so with from 1000 and to 1005 the trigger must fall in 1000+INTERVAL to 1005+INTERVAL.
     */
    private static void assertCheckScheduled(Context context, long from, long to) {
        List<ScheduledAlarm> scheduled = alarms(context).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(NotificationConstants.INTERVAL, alarm.interval);
        assertTrue(alarm.triggerAtTime >= from + NotificationConstants.INTERVAL
                && alarm.triggerAtTime <= to + NotificationConstants.INTERVAL);
        // The alarm's pending intent must be a broadcast whose explicit component is the receiver
        // class.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(MooNotificationReceiver.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void registerStoresTheGameItemsAndSchedulesTheCheckAndStopCancelsAll() throws Exception {
        GameStart.Host host = new GameStart.Host();
        // One frame builds the stage whose environment and game data the test uses.
        host.frame();
        RootStage stage = host.stage();
        Context context = RuntimeEnvironment.getApplication();
        // The party opens two hours ahead (2 × 3,600,000 ms), so its item lies in the future.
        long partyOpens = System.currentTimeMillis() + 2 * 3600000L;
        stage.gameData.localSaveData.setting_data.start_notification = true;
        stage.gameData.userData.party_data.open_party_millis = partyOpens;

        // The before and after readings bracket register, which records the current time as the
        // last check.
        long before = System.currentTimeMillis();
        stage.environment.getNotificationManager().register();
        long after = System.currentTimeMillis();

        assertCheckScheduled(context, before, after);
        long lastTime = NotificationServiceManager.getLastTime(context);
        assertTrue(lastTime >= before && lastTime <= after);
        boolean partyStored = false;
        // Looks for any stored item whose time is exactly the party opening.
        for (NotificationData data : NotificationServiceManager.getNotificationData(context)) {
            partyStored |= data.time == partyOpens;
        }
        assertTrue("the party opening item is stored for the receiver", partyStored);

        // Registering again replaces the alarm instead of adding a second one.
        stage.environment.getNotificationManager().register();
        assertEquals(1, alarms(context).getScheduledAlarms().size());

        // Posts a notification under the FCM id, so the check after stop covers notifications
        // beyond the local ones.
        new MooNotification(context, "shown", NotificationConstants.FCM_NOTIFICATION_ID).show();
        assertEquals(1, notifications(context).size());
        stage.environment.getNotificationManager().stop();
        assertEquals(0, alarms(context).getScheduledAlarms().size());
        assertTrue(NotificationServiceManager.getNotificationData(context).isEmpty());
        assertEquals(0, NotificationServiceManager.getLastTime(context));
        assertEquals(0, notifications(context).size());
    }

    /**
     * Builds one stored item from a due time in epoch milliseconds and its text.
     */
    private static NotificationData item(long time, String text) {
        NotificationData data = new NotificationData();
        data.time = time;
        data.text = text;
        return data;
    }

    @Test
    public void receiverShowsTheLastItemDueSinceTheLastCheckAndNothingTwice() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The last check was ten minutes (600,000 ms) ago; items after it and up to now are due.
        long lastTime = now - 600000L;
        // One item before the window, two inside it and one ten minutes ahead.
        List<NotificationData> items = new ArrayList<>(Arrays.asList(
                item(lastTime - 1000, "before the window"),
                item(lastTime + 1000, "due first"),
                item(lastTime + 2000, "due last"),
                item(now + 600000L, "in the future")));
        // Items and time are written straight into storage, so onReceive runs without register.
        NotificationServiceManager.putNotificationData(context, items);
        NotificationServiceManager.putTime(context, lastTime);

        new MooNotificationReceiver().onReceive(context, new Intent(context, MooNotificationReceiver.class));

        ShadowNotificationManager shown = notifications(context);
        // Only one notification even though two items are due, and it is the later of them.
        assertEquals(1, shown.size());
        Notification notification = shown.getNotification(NotificationConstants.LOCAL_NOTIFICATION_ID);
        assertEquals("due last", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MooNotification.NOTIFICATION_TITLE,
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The last time moves to at least now, so the two due items fall before the next window.
        assertTrue(NotificationServiceManager.getLastTime(context) >= now);

        // The window moved on: the next check shows nothing again.
        ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        new MooNotificationReceiver().onReceive(context, new Intent(context, MooNotificationReceiver.class));
        // The ten-minutes-ahead item is still not due, so nothing is posted.
        assertNull(shown.getNotification(NotificationConstants.LOCAL_NOTIFICATION_ID));
    }

    @Test
    public void bootCompletedSchedulesTheCheckAgain() {
        Context context = RuntimeEnvironment.getApplication();
        // A time-changed broadcast must not schedule anything.
        new MooBootReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(0, alarms(context).getScheduledAlarms().size());

        long before = System.currentTimeMillis();
        new MooBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertCheckScheduled(context, before, System.currentTimeMillis());
    }
}
