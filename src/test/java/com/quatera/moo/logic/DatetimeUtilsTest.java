/*
 * Checks DatetimeUtils day rollover and weekday search. Each instant is built from a wall-clock
 * time in a named zone, so results depend only on the zone passed in, not on the JVM default.
 */
package com.quatera.moo.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class DatetimeUtilsTest {
    private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Month is 1-based here and shifted to Calendar's 0-based field. clear() zeroes seconds and
     * milliseconds, so midnights line up exactly.
     */
    private static long at(TimeZone zone, int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void dateChangesAtMidnightOfTheGivenZoneAfterTheGivenDays() {
        long lastGet = at(TOKYO, 2024, 3, 10, 23, 30);
        assertFalse(DatetimeUtils.isDateChanged(TOKYO, lastGet, at(TOKYO, 2024, 3, 10, 23, 59), 1));
        // With a count of 1, the change happens at the next local midnight, only 30 minutes after
        // lastGet, not 24 hours later.
        assertTrue(DatetimeUtils.isDateChanged(TOKYO, lastGet, at(TOKYO, 2024, 3, 11, 0, 0), 1));
        assertFalse(DatetimeUtils.isDateChanged(TOKYO, lastGet, at(TOKYO, 2024, 3, 11, 23, 59), 2));
        // A count of 2 needs two midnights: 03-11 23:59 is still inside the window, while 03-12
        // 00:00 is past it.
        assertTrue(DatetimeUtils.isDateChanged(TOKYO, lastGet, at(TOKYO, 2024, 3, 12, 0, 0), 2));
        // 23:30 and 00:00 in Tokyo are 14:30 and 15:00 of one UTC day.
        assertFalse(DatetimeUtils.isDateChanged(UTC, lastGet, at(TOKYO, 2024, 3, 11, 0, 0), 1));
        // Month and year ends roll over.
        assertTrue(DatetimeUtils.isDateChanged(TOKYO, at(TOKYO, 2024, 12, 31, 12, 0), at(TOKYO, 2025, 1, 1, 0, 0), 1));
    }

    @Test
    public void weekdaySearchGivesThatDaysMidnightAndCountsTheStartDay() {
        // 2024-03-11 is a Monday.
        long mondayMidnight = at(TOKYO, 2024, 3, 11, 0, 0);
        assertEquals(mondayMidnight,
                DatetimeUtils.getPreviousWeekdayMillis(TOKYO, Calendar.MONDAY, at(TOKYO, 2024, 3, 11, 10, 0)));
        // Sunday 23:59 still finds the Monday of the same week, so the backward search reaches up
        // to six days back and includes the start day.
        assertEquals(mondayMidnight,
                DatetimeUtils.getPreviousWeekdayMillis(TOKYO, Calendar.MONDAY, at(TOKYO, 2024, 3, 17, 23, 59)));
        // From a Tuesday, the next Monday is six days ahead at 00:00.
        assertEquals(at(TOKYO, 2024, 3, 18, 0, 0),
                DatetimeUtils.getNextWeekdayMillis(TOKYO, Calendar.MONDAY, at(TOKYO, 2024, 3, 12, 8, 0)));
        // Monday 01:00 in Tokyo is still Sunday in UTC.
        assertEquals(at(UTC, 2024, 3, 4, 0, 0),
                DatetimeUtils.getPreviousWeekdayMillis(UTC, Calendar.MONDAY, at(TOKYO, 2024, 3, 11, 1, 0)));
    }
}
