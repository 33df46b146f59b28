/*
 * Constants for the notification package: the preference file and its keys, the alarm interval and
 * the notification ids.
 */
package com.quatera.moo.notification;

public class NotificationConstants {
    private NotificationConstants() {
    }

    public static final String NOTIFY_TITLE = "MOOMIN";
    /**
     * Five minutes in milliseconds: 60000 × 5 = 300000.
     */
    public static final long INTERVAL = 60000L * 5;

    public static final String PREFERENCE_NAME = "MOOMIN";

    public static final String PREFERENCE_DATA_KEY = "DATA";
    public static final String PREFERENCE_TIME_KEY = "LASTTIME";

    /**
     * The two ids differ, so a local notification and an FCM one can be shown side by side.
     */
    public static final int LOCAL_NOTIFICATION_ID = 1000;
    public static final int FCM_NOTIFICATION_ID = 2000;
}
