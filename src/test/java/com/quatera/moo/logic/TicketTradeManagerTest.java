/*
 * Checks that TicketTradeManager.getTodayPrice picks the weekday price from the Japan-time day of
 * deco_update_at, with the day turning at 05:00. The JVM default zone is forced to UTC during the
 * check.
 */
package com.quatera.moo.logic;

import static org.junit.Assert.assertEquals;

import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.TradeItem;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class TicketTradeManagerTest {

    @Test
    public void priceDayTurnsAtFiveInJapanWhateverTheDeviceZone() {
        final TimeZone deviceZone = TimeZone.getDefault();
        // In UTC, both 03:00 and 06:00 Wednesday in Japan fall on Tuesday. A price read from the
        // default zone would therefore fail the 06:00 case. The finally block restores the default
        // for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            final TradeItem item = new TradeItem();
            item.price_tue = 2;
            item.price_wed = 3;
            final UserData userData = new UserData();
            // 2024-03-13 is a Wednesday; 03:00 in Japan is still Tuesday's lineup.
            final Calendar japan = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
            japan.clear();
            japan.set(2024, Calendar.MARCH, 13, 3, 0, 0);
            userData.ticket_trade_data.deco_update_at = japan.getTimeInMillis();
            assertEquals(2, TicketTradeManager.getTodayPrice(userData, item));
            // 06:00 on the same Wednesday is past the 05:00 turn, so price_wed applies.
            japan.set(Calendar.HOUR_OF_DAY, 6);
            userData.ticket_trade_data.deco_update_at = japan.getTimeInMillis();
            assertEquals(3, TicketTradeManager.getTodayPrice(userData, item));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }
}
