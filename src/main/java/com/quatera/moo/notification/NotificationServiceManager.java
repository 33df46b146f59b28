/*
 * Keeps the local-notification state in one private shared-preferences file and manages the
 * repeating alarm that checks it. The schedule is stored as a JSON array of {time, text} objects
 * under one key, and the last check time as a long under another. Registration writes both, and
 * each alarm tick reads both and then advances the time. startRepeatService and stopRepeatService
 * build matching broadcast PendingIntents so the second can cancel what the first set. Failures
 * inside each try block are logged, and the readers then fall back to 0 or an empty list.
 */
package com.quatera.moo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quatera.moo.AndroidLogger;
import com.quatera.moo.logic.LocalNotificationLogic.NotificationData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationServiceManager {

    private NotificationServiceManager() {
    }

    /**
     * AlarmManagerを使用してリピート実行を設定します<br>
     */
    public static void startRepeatService(final Context context) {
        AndroidLogger.log("start alarm");
        try {
            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // AlamrManagerに登録するIntentはBroadcastの設定
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    createReceiverIntent(context,
                            MooNotificationReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // RTC does not wake the device, so ticks that fall while it sleeps wait until it
            // wakes, and on recent Android versions repeating times are inexact. The first tick
            // comes one INTERVAL after now: starting at 12:00 gives ticks near 12:05, 12:10 and so
            // on. Calling this again replaces the existing alarm because the PendingIntent
            // matches.
            am.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + NotificationConstants.INTERVAL,
                    NotificationConstants.INTERVAL,
                    pendingIntent);
        } catch (Throwable e) {
            AndroidLogger.log("start alarm error: " + e.getMessage(), e);
        }
    }

    private static Intent createReceiverIntent(final Context context, final Class<?> cls) {
        return new Intent(context, cls);
    }

    /**
     * AlarmManagerを使用して設定されたリピート実行を解除します
     */
    public static void stopRepeatService(final Context context) {
        AndroidLogger.log("stop alarm");

        try {
            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Must match the intent, request code 0 and receiver class used in startRepeatService,
            // or cancel finds no alarm to remove.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    createReceiverIntent(context,
                            MooNotificationReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // 指定のリピートをキャンセル
            am.cancel(pendingIntent);
            // Clearing the preferences removes both the stored schedule and the last check time.
            clearPreference(context);
        } catch (Throwable e) {
            AndroidLogger.log("stop alarm error: " + e.getMessage(), e);
        }
    }

    private static void clearPreference(final Context context) {
        final SharedPreferences sp = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        // apply() clears the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public static long getLastTime(final Context context) {
        final SharedPreferences sp = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            // Defaults to 0 when no time is stored, which makes every entry up to now count as
            // due.
            return sp.getLong(NotificationConstants.PREFERENCE_TIME_KEY, 0);
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#getLastTime error: " + e.getMessage());
        }
        // Reached only if reading fails, e.g. when a value that is not a long is stored under the
        // key.
        return 0;
    }

    public static void putTime(final Context context, final long time) {
        final SharedPreferences sp = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            final SharedPreferences.Editor editor = sp.edit();
            editor.putLong(NotificationConstants.PREFERENCE_TIME_KEY, time);
            editor.apply();
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#putTime error: " + e.getMessage());
        }
    }

    public static List<NotificationData> getNotificationData(final Context context) {
        final SharedPreferences sp = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            // Missing data reads as an empty array, giving an empty list.
            final String json = sp.getString(NotificationConstants.PREFERENCE_DATA_KEY, "[]");
            AndroidLogger.log("Load notification array:" + json);

            final JSONArray array = new JSONArray(json);
            final int len = array.length();
            final List<NotificationData> result = new ArrayList<>(len);

            for (int i = 0; i < len; i++) {
                final JSONObject item = array.getJSONObject(i);
                final NotificationData data = new NotificationData();
                // getLong and getString throw if a field is missing, which drops the whole list to
                // empty rather than just that one entry.
                data.time = item.getLong("time");
                data.text = item.getString("text");
                result.add(data);
            }
            return result;
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#getNotificationData error: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public static void putNotificationData(final Context context, final List<NotificationData> items) {
        final SharedPreferences sp = context.getSharedPreferences(NotificationConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            final JSONArray array = new JSONArray();
            // Order is kept as given, and the readers rely on it because the last matching entry
            // wins. A null list throws inside the try and is only logged, leaving the stored data
            // unchanged.
            for (final NotificationData item : items) {
                final JSONObject obj = new JSONObject();
                obj.put("time", item.time);
                obj.put("text", item.text);
                array.put(obj);
            }
            AndroidLogger.log("Put notification array:" + array.toString());

            final SharedPreferences.Editor editor = sp.edit();
            // Overwrites the whole previous schedule.
            editor.putString(NotificationConstants.PREFERENCE_DATA_KEY, array.toString());
            editor.apply();
        } catch (Exception e) {
            AndroidLogger.log("NotificationServiceManager#putNotificationData error: " + e.getMessage());
        }
    }
}
