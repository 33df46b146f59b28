/*
 * Static date and time helpers. They format instants with SimpleDateFormat in a given time zone,
 * turn durations into display text, check whether a day boundary has been reached, and find
 * midnight of a weekday before or after an instant. Methods that need the current time read
 * System.currentTimeMillis, and each formatting call builds its own SimpleDateFormat, so no
 * formatter is shared between calls.
 */
package com.quatera.moo.logic;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date/Calendar のユーティリティメソッド
 */
public final class DatetimeUtils {

    /**
     * UTCのTimeZoneで日時をフォーマットする
     *
     * @param epochseconds UNIXタイムスタンプ
     */
    public static String formatDate(long epochseconds) {
        // Seconds are multiplied by 1000L in long arithmetic because formatDateAsMilliSec expects
        // milliseconds.
        return formatDateAsMilliSec("yyyy/MM/dd HH:mm:ss", TimeZone.getTimeZone("UTC"), epochseconds * 1000L);
    }

    public static String formatDate(TimeZone timeZone, long epochseconds) {
        return formatDateAsMilliSec("yyyy/MM/dd HH:mm:ss", timeZone, epochseconds * 1000L);
    }

    /**
     * yyyyMMdd 形式の日付をintで取得する。
     *
     * @param timeZone 取得するTimeZone
     * @param epochms  日付を表すエポックミリ秒
     */
    public static int formatDateInt(TimeZone timeZone, long epochms) {
        // Parsing the yyyyMMdd text gives year * 10000 + month * 100 + day as an int, so later
        // days compare as larger numbers.
        return Integer.parseInt(formatDateAsMilliSec("yyyyMMdd", timeZone, epochms));
    }

    /**
     * UTCのTimeZoneで日時をフォーマットする。
     * formatDateAsMilliSec(String, TimeZone, long)を使用すること。
     *
     * @param format       形式。ex. yyyy/MM/dd HH:mm:ss
     * @param milliseconds UTC時間を基準とするミリ秒
     */
    @Deprecated
    public static String formatDateAsMilliSec(String format, long milliseconds) {
        return formatDateAsMilliSec(format, TimeZone.getTimeZone("UTC"), milliseconds);
    }

    /**
     * 指定のTimeZoneで日時をフォーマットする
     *
     * @param format       形式。ex. yyyy/MM/dd HH:mm:ss
     * @param timeZone     フォーマットに使用するTimeZone
     * @param milliseconds UTC時間を基準とするミリ秒
     */
    public static String formatDateAsMilliSec(String format, TimeZone timeZone, long milliseconds) {
        // A formatter is created per call because SimpleDateFormat holds mutable state.
        final SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(timeZone);
        return sdf.format(new Date(milliseconds));
    }

    /**
     * xhr xmin xsec のフォーマットを取得する
     *
     * @param time 秒
     */
    public static String formatSecTime(Lang lang, int time) {
        // Example: 3725 seconds gives hour 1, leaving 125, then min 2 and sec 5, so the result is
        // 1, 2 and 5, each followed by its localized unit.
        final int hour = time / 3600;
        time = (time - hour * 3600);
        final int min = time / 60;
        final int sec = time - min * 60;

        final StringBuilder sb = new StringBuilder();
        // Zero parts are omitted, so 60 yields only the minute part and 0 yields an empty string.
        if (hour > 0) {
            sb.append(hour).append(LocalizeHolder.INSTANCE.getText("w_hr"));
        }
        if (min > 0) {
            sb.append(min).append(LocalizeHolder.INSTANCE.getText("w_min"));
        }
        if (sec > 0) {
            sb.append(sec).append(LocalizeHolder.INSTANCE.getText("w_sec"));
        }
        return sb.toString();
    }

    /**
     * あと xx:xx
     *
     * @param untilTime 対象（エポックミリ秒）
     */
    public static String formatRestTime(long untilTime) {
        return formatRestTimeInner(getRestTime(untilTime));
    }

    static String formatRestTimeInner(long restMilliSec) {
        //(HH:)MM:ss固定。
        if (restMilliSec <= 0) return "00:00";
        // Example: 3,725,000 ms splits into 1 hour, 2 minutes and 5 seconds and prints 01:02:05.
        // Under an hour the hour part is dropped, so 125,000 ms prints 02:05. Leftover
        // milliseconds are truncated, and 100 or more hours print with more than two digits.
        final int restHour = (int) (restMilliSec / 3600000);
        restMilliSec = restMilliSec - restHour * 3600000L;
        final int restMin = (int) (restMilliSec / 60000);
        restMilliSec = restMilliSec - (restMin * 60) * 1000L;
        final int restSec = (int) (restMilliSec / 1000);

        final StringBuilder sb = new StringBuilder();
        if (restHour > 0) {
            sb.append(String.format("%02d:", restHour));
        }
        sb.append(String.format("%02d:%02d", restMin, restSec));
        return sb.toString();
    }

    /**
     * あと <code>untilTime</code> で指定した時刻（エポックミリ秒）になるまでに
     * 残されている時間を取得する。
     *
     * @param untilTime 対象（エポックミリ秒）
     * @return 残り時間（ミリ秒）
     */
    public static long getRestTime(long untilTime) {
        // Negative once untilTime has passed; formatRestTimeInner shows any value of 0 or less as
        // 00:00.
        return untilTime - System.currentTimeMillis();
    }

    /**
     * 日付の変目算出
     *
     * @param tz        タイムゾーン
     * @param target    判定の基準になる時刻(Millis)
     * @param current   現在時刻(Millis)
     * @param hour      基準日の0時から加算する日数
     * @return true:日付が変わっている / false:変わっていない
     */
    public static boolean isDateChanged(TimeZone tz, long target, long current, int hour) {
        final Calendar calTarget = Calendar.getInstance(tz);
        calTarget.setTimeInMillis(target);

        final Calendar calCurrent = Calendar.getInstance(tz);
        calCurrent.setTimeInMillis(current);

        // clear() zeroes the milliseconds, which set() leaves alone, so the boundary falls exactly
        // on midnight of target's date in tz.
        final Calendar calNext = Calendar.getInstance();
        calNext.clear();
        calNext.setTimeZone(tz);
        calNext.set(calTarget.get(Calendar.YEAR), calTarget.get(Calendar.MONTH), calTarget.get(Calendar.DATE), 0, 0, 0);

        // The value is added as whole days. With hour 1 the boundary is the next midnight, so a
        // target late in the evening and a current time just after midnight give true.
        calNext.add(Calendar.DAY_OF_MONTH, hour);
        return calNext.before(calCurrent) || calNext.equals(calCurrent);
    }

    /**
     * 探索方向を示す列挙型。
     */
    public enum SearchDirection {
        /**
         * Sign of the one-day step in findWeekdayMillis: FORWARD adds a day, BACKWARD subtracts
         * one.
         */
        FORWARD, BACKWARD
    }

    /**
     * {@code startTimeInMillis}の直前に来る{@link TimeZone}での指定曜日{@code weekDay}の時刻を取得する。
     * 返される値は指定した曜日の00時00分00秒のエポック時刻である。
     *
     * @param timeZone        曜日と時刻算出に使用するタイムゾーン。
     * @param weekDay         {@link Calendar#SATURDAY}のような指定曜日。
     * @param startTimeInMillis 起点とするエポック時刻。含まれる。
     * @return 直前に存在する指定曜日のエポック時刻。
     */
    public static long getPreviousWeekdayMillis(
            TimeZone timeZone,
            int weekDay, long startTimeInMillis) {
        return DatetimeUtils.findWeekdayMillis(timeZone, weekDay, startTimeInMillis, SearchDirection.BACKWARD);
    }

    /**
     * {@code startTimeInMillis}の直後に来る{@link TimeZone}での指定曜日{@code weekDay}の時刻を取得する。
     * 返される値は指定した曜日の00時00分00秒のエポック時刻である。
     *
     * @param timeZone          曜日と時刻算出に使用するタイムゾーン。
     * @param weekDay           {@link Calendar#SATURDAY}のような指定曜日。
     * @param startTimeInMillis 起点とするエポック時刻。含まれる。
     * @return 直後に存在する指定曜日のエポック時刻。
     */
    public static long getNextWeekdayMillis(
            TimeZone timeZone,
            int weekDay, long startTimeInMillis) {
        return DatetimeUtils.findWeekdayMillis(timeZone, weekDay, startTimeInMillis, SearchDirection.FORWARD);
    }

    /**
     * {@code startTimeInMillis}の直前ないし直後に存在する{@link TimeZone}での指定曜日{@code weekDay}の時刻を取得する。
     * 返される値は指定した曜日の00時00分00秒のエポック時刻である。
     *
     * @param timeZone          曜日と時刻算出に使用するタイムゾーン。
     * @param weekDay           {@link Calendar#SATURDAY}のような指定曜日。
     * @param startTimeInMillis 起点とするエポック時刻。含まれる。
     * @return 直前ないし直後に存在する指定曜日のエポック時刻。
     */
    private static long findWeekdayMillis(
            TimeZone timeZone,
            int weekDay,
            long startTimeInMillis,
            SearchDirection searchDirection) {
        final Calendar cal = Calendar.getInstance(timeZone);
        cal.clear();
        cal.setTimeInMillis(startTimeInMillis);

        // Example: from a Wednesday, FORWARD for Saturday checks Wednesday, Thursday and Friday
        // and matches after three steps; BACKWARD matches after four. The start day itself counts
        // as a match.
        final int addingDays = searchDirection == SearchDirection.FORWARD ? 1 : -1;

        // startTimeの曜日から1日毎に足し引きしていくと最大6日の操作で
        // 対象の曜日に前ないし後で一致する。
        for (int i = 0; i < 7; i++) {
            if (cal.get(Calendar.DAY_OF_WEEK) == weekDay) {
                final Calendar result = Calendar.getInstance(timeZone);
                result.clear(); // 保険
                // Rebuilding at 00:00:00 in timeZone from the matched day's fields drops the time
                // of day. The preceding clear() zeroes the milliseconds, which set() does not
                // touch.
                result.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                return result.getTimeInMillis();
            }

            cal.add(Calendar.DAY_OF_YEAR, addingDays);
        }

        // Reached only when weekDay is none of Calendar's seven DAY_OF_WEEK values, since every
        // valid value occurs within seven consecutive days.
        throw new IllegalStateException("直前もしくは直後の7日間に指定の曜日が見つからない");
    }

    /**
     * Not instantiable; all members are static.
     */
    private DatetimeUtils() {
    }
}
