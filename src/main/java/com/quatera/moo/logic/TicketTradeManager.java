/*
 * Runs the ticket exchange: trading tickets for decorations or items, and keeping the lineup and
 * traded records in userData.ticket_trade_data. A trade deducts tickets through UserDataManager,
 * posts a local InfoData entry carrying the reward, and records the traded id so that
 * isAlreadyTraded reports it. updateTradeList stamps the update time, clears every traded record,
 * and rebuilds the item list from the prices for that stamp's day. ItemSchedule holds the clock
 * rules: a business day runs from 5:00 to 4:59:59 Japan time, whatever the device's zone.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.TradeDeco;
import com.quatera.moo.entity.staticdata.TradeItem;
import com.quatera.moo.entity.staticdata.TradeItemHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TicketTradeManager {

    private TicketTradeManager() {
    }

    /**
     * The reward type for the cause id is computed before any tickets are taken, so an unknown
     * reward_type throws IllegalArgumentException with nothing changed. Example: cost 30 for a
     * deco with reward_type 1 and reward_code 12 subtracts 30 tickets, with an id of DECO's value
     * followed by ":12".
     */
    public static void tradeToBonus(final GameData gameData, final TicketType ticketType, int cost, final TradeDeco selectedCard, final String title, final String message) {
        ApiCause cause = new ApiCause(ApiCause.CauseType.TICKET_TRADE, "ticket cost=" + cost);
        cause.id = String.valueOf(getInfoDataRewardType(selectedCard) + ":" + selectedCard.reward_code);
        UserDataManager.addTicket(gameData, ticketType, -cost, cause);
        updateInfoData(gameData, selectedCard, title, message);
    }

    /**
     * Follows the same flow as the deco variant, but the cause id always uses reward type 5 and
     * the traded id goes into traded_item_id.
     */
    public static void tradeToBonus(final GameData gameData, final TicketType ticketType, int cost, final TradeItem selectedCard, final String title, final String message) {
        ApiCause cause = new ApiCause(ApiCause.CauseType.TICKET_TRADE, "ticket cost=" + cost);
        cause.id = String.valueOf(getTradeItemRewardTypeForApiCause(selectedCard) + ":" + selectedCard.reward_code);
        UserDataManager.addTicket(gameData, ticketType, -cost, cause);
        updateInfoData(gameData, selectedCard, title, message);
    }

    public static List<TradeDeco> findRandomDecoList(UserData userData) {
        return userData.ticket_trade_data.random_decos;
    }

    /**
     * Rebuilds the list lazily when it is empty. If no item has a non-zero price for the stamped
     * day, the list stays empty and is rebuilt on every call.
     */
    public static List<TradeItem> getCurrentTradeItemList(UserData userData) {
        if (userData.ticket_trade_data.current_trade_item_list.size() == 0) {
            updateCurrentTradeItemList(userData);
            Logger.debug("\u4ea4\u63db\u6240\u306e\u30a2\u30a4\u30c6\u30e0\u9805\u76ee\u304c\u7a7a\u3060\u3063\u305f\u306e\u3067\u30a2\u30a4\u30c6\u30e0\u9805\u76ee\u66f4\u65b0");
        }
        return userData.ticket_trade_data.current_trade_item_list;
    }

    /**
     * Counts as traded if the deco's own id or its reward code has been recorded. The reward check
     * also catches a different deco that grants the same reward.
     */
    public static boolean isAlreadyTraded(final TradeDeco target, GameData gameData) {
        return gameData.userData.ticket_trade_data.traded_deco_id.contains(target.id)
                || gameData.userData.ticket_trade_data.traded_reward_id.contains(target.reward_code);
    }

    public static boolean isAlreadyTraded(final TradeItem target, GameData gameData) {
        return gameData.userData.ticket_trade_data.traded_item_id.contains(target.id)
                || gameData.userData.ticket_trade_data.traded_reward_id.contains(target.reward_code);
    }

    /**
     * Passes cost to addRuby unchanged and skips the call for 0. Setting deco_update_at to 0 makes
     * shouldUpdate return true at its first check. Only traded_reward_id is cleared; the deco and
     * item records stay.
     */
    public static void updateLineup(int cost, GameData gameData) {
        if (cost != 0) {
            UserDataManager.addRuby(gameData, cost, new ApiCause(ApiCause.CauseType.TICKET_TRADE, "ruby cost=" + cost));
        }
        gameData.userData.ticket_trade_data.deco_update_at = 0L;
        gameData.userData.ticket_trade_data.traded_reward_id.clear();
    }

    /**
     * deco_update_at must be set before updateCurrentTradeItemList, because getTodayPrice picks
     * the day from it. The item list must be cleared first, since the rebuild only appends.
     */
    public static void updateTradeList(final UserData userData, final List<TradeDeco> tradeDecos) {
        Calendar nowDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        userData.ticket_trade_data.deco_update_at = nowDate.getTimeInMillis();
        userData.ticket_trade_data.random_decos.clear();
        userData.ticket_trade_data.traded_reward_id.clear();
        userData.ticket_trade_data.traded_deco_id.clear();
        userData.ticket_trade_data.traded_item_id.clear();
        userData.ticket_trade_data.current_trade_item_list.clear();
        userData.ticket_trade_data.new_lineup = true;
        userData.ticket_trade_data.random_decos.addAll(tradeDecos);

        updateCurrentTradeItemList(userData);
    }

    /**
     * Sorts all items in their natural order and appends each one with a non-zero price for the
     * stamped day. Nothing is removed, so callers clear the list or check that it is empty first.
     */
    private static void updateCurrentTradeItemList(final UserData userData) {
        Array<TradeItem> all = TradeItemHolder.INSTANCE.findAll();
        all.sort();
        for (TradeItem i : all.select(new Predicate<TradeItem>() {
            @Override
            public boolean evaluate(TradeItem tradeItem) {
                return getTodayPrice(userData, tradeItem) != 0;
            }
        })) {
            userData.ticket_trade_data.current_trade_item_list.add(i);
        }
    }

    /**
     * Prices follow the business day of the last lineup update, not the current clock. Example: an
     * update at 03:00 on a Tuesday in Japan belongs to Monday, so price_mon is returned. The final
     * return 0 only satisfies the compiler, since now never returns null.
     */
    public static int getTodayPrice(final UserData userData, final TradeItem tradeItem) {
        ItemSchedule.DayOfWeek now = ItemSchedule.now(userData.ticket_trade_data.deco_update_at);
        switch (now) {
            case SUN:
                return tradeItem.price_sun;
            case MON:
                return tradeItem.price_mon;
            case TUE:
                return tradeItem.price_tue;
            case WED:
                return tradeItem.price_wed;
            case THU:
                return tradeItem.price_thu;
            case FRI:
                return tradeItem.price_fri;
            case SAT:
                return tradeItem.price_sat;
        }
        return 0;
    }

    public static boolean isNewLineup(UserData userData) {
        return userData.ticket_trade_data.new_lineup;
    }

    /**
     * Also sets isModifySaveData on the session, flagging that the save data changed.
     */
    public static void checkedLineup(SessionData sessionData, UserData userData) {
        userData.ticket_trade_data.new_lineup = false;
        sessionData.isModifySaveData = true;
    }

    /**
     * The entry id is "local_trade_id:" plus the deco id, and createDateTime is in seconds:
     * 1700000000123 ms becomes 1700000000. An unknown reward_type throws before the entry is added
     * or the id is recorded.
     */
    private static void updateInfoData(GameData gameData, TradeDeco selectedCard, String title, String message) {
        InfoData infoData = new InfoData();
        infoData.type = InfoData.Type.TICKET_TRADE;
        infoData.id = "local_trade_id:" + selectedCard.id;
        infoData.rewardType = getInfoDataRewardType(selectedCard);
        infoData.rewardId = selectedCard.reward_code;
        infoData.rewardCount = selectedCard.reward_value;
        infoData.title = title;
        infoData.note = message;
        infoData.createDateTime = System.currentTimeMillis() / 1000;
        InfoManager.addLocalInfoData(gameData, infoData);
        gameData.userData.ticket_trade_data.traded_deco_id.add(selectedCard.id);
    }

    /**
     * Maps reward_type 1 to 4 onto deco, home deco, home background deco and icon; any other value
     * throws.
     */
    private static int getInfoDataRewardType(TradeDeco selectedCard) {
        if (selectedCard.reward_type == 1) {
            return InfoData.RewardType.DECO;
        } else if (selectedCard.reward_type == 2) {
            return InfoData.RewardType.HOME_DECO;
        } else if (selectedCard.reward_type == 3) {
            return InfoData.RewardType.HOME_BG_DECO;
        } else if (selectedCard.reward_type == 4) {
            return InfoData.RewardType.ICON;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Builds the same entry as the deco variant, but records the id in traded_item_id instead.
     */
    private static void updateInfoData(GameData gameData, TradeItem selectedCard, String title, String message) {
        InfoData infoData = new InfoData();
        infoData.type = InfoData.Type.TICKET_TRADE;
        infoData.id = "local_trade_id:" + selectedCard.id;
        infoData.rewardType = getInfoDataRewardType(selectedCard);
        infoData.rewardId = selectedCard.reward_code;
        infoData.rewardCount = selectedCard.reward_value;
        infoData.title = title;
        infoData.note = message;
        infoData.createDateTime = System.currentTimeMillis() / 1000;
        InfoManager.addLocalInfoData(gameData, infoData);
        gameData.userData.ticket_trade_data.traded_item_id.add(selectedCard.id);
    }

    private static int getInfoDataRewardType(TradeItem selectedCard) {
        if (selectedCard.reward_type == 1) {
            return InfoData.RewardType.ITEM;
        } else if (selectedCard.reward_type == 2) {
            return InfoData.RewardType.EXPANSION;
        } else if (selectedCard.reward_type == 3) {
            return InfoData.RewardType.DINNER;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Compares decoId with each deco's reward_code, not with its id. An empty lineup returns
     * false.
     */
    public static boolean isShowingDeco(UserData userData, int decoId) {
        for (TradeDeco tradeDeco : findRandomDecoList(userData)) {
            if (tradeDeco.reward_code == decoId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any progress value for entry 34 other than 100 counts as unfinished.
     */
    public static boolean hasNotFinishedTutorial(GameData gameData) {
        return UserDataManager.getStoryProgress(gameData, 34) != 100;
    }

    private static int getTradeItemRewardTypeForApiCause(TradeItem selectedCard) {
        return 5;
    }

    public static class ItemSchedule {
        public enum DayOfWeek {
            SUN, MON, TUE, WED, THU, FRI, SAT;

            /**
             * Maps java.util.Calendar day constants; any other value throws
             * UnsupportedOperationException.
             */
            static DayOfWeek calendarTo(int day) {
                switch (day) {
                    case Calendar.MONDAY:
                        return MON;
                    case Calendar.TUESDAY:
                        return TUE;
                    case Calendar.WEDNESDAY:
                        return WED;
                    case Calendar.THURSDAY:
                        return THU;
                    case Calendar.FRIDAY:
                        return FRI;
                    case Calendar.SUNDAY:
                        return SUN;
                    case Calendar.SATURDAY:
                        return SAT;
                    default:
                        throw new UnsupportedOperationException("invalid argument");
                }
            }

            /**
             * Both prev and next wrap around: SUN.prev() is SAT, and SAT.next() is SUN. The
             * trailing throw exists only for the compiler.
             */
            DayOfWeek prev() {
                switch (this) {
                    case MON:
                        return SUN;
                    case TUE:
                        return MON;
                    case WED:
                        return TUE;
                    case THU:
                        return WED;
                    case FRI:
                        return THU;
                    case SAT:
                        return FRI;
                    case SUN:
                        return SAT;
                }
                throw new UnsupportedOperationException("invalid type");
            }

            DayOfWeek next() {
                switch (this) {
                    case MON:
                        return TUE;
                    case TUE:
                        return WED;
                    case WED:
                        return THU;
                    case THU:
                        return FRI;
                    case FRI:
                        return SAT;
                    case SAT:
                        return SUN;
                    case SUN:
                        return MON;
                }
                throw new UnsupportedOperationException("invalid type");
            }
        }

        /**
         * A wall-clock time in Japan. createPoint turns it into a UTC instant on a given
         * calendar's Japan date.
         */
        static class JapanTime {
            final int hour;
            final int minute;
            final int second;

            JapanTime(int hour, int minute, int second) {
                this.hour = hour;
                this.minute = minute;
                this.second = second;
            }
        }

        static boolean before(final Calendar calendar, final JapanTime jtime) {
            return calendar.before(createPoint(calendar, jtime));
        }

        /**
         * Compares against jtime on the following Japan date, so it is true only once calendar is
         * past that next-day point.
         */
        static boolean after(final Calendar calendar, final JapanTime jtime) {
            final Calendar toTime = createPoint(calendar, jtime);
            toTime.add(Calendar.DATE, 1);
            return calendar.after(toTime);
        }

        /**
         * The hour is formatted in Japan time, not the calendar's zone. For 5:00,
         * an hour of 9 or later gives 5-9=-4, which lenient Calendar rolls to 20:00 UTC of the
         * previous date. An hour before 9 gives 5+15=20, so 20:00 UTC of the same date.
         */
        private static Calendar createPoint(final Calendar calendar, final JapanTime jtime) {
            // The calendar must be in UTC, since its year, month and date fields are reused;
            // clear() zeroes the milliseconds. Either offset lands on jtime of the calendar's
            // Japan date. Example: 18:00 UTC is 03:00 in Japan on the next day, and its 5:00 point
            // is then 20:00 UTC of the same UTC date.
            Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            current.clear();
            SimpleDateFormat hourFormat = new SimpleDateFormat();
            hourFormat.applyPattern("HH");
            hourFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            int offset = Integer.valueOf(hourFormat.format(calendar.getTime())) < 9 ? -9 - 6 : 9;
            current.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE),
                    jtime.hour - offset,
                    jtime.minute,
                    jtime.second);
            return current;
        }

        /**
         * True when the last update lies strictly between today's 5:00 and tomorrow's 4:59:59
         * Japan time. It assumes the current time is already past today's 5:00, which shouldUpdate
         * ensures by testing isMidNight first. An update at exactly 5:00:00 counts as outside.
         */
        private static boolean isUpdated(Calendar lastUpdateTimeCalendar, JapanTime start, JapanTime end) {

            Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            //5時にリセットされる範囲の場合
            final Calendar startCalendar = createPoint(current, start);
            final Calendar endCalendar = createPoint(current, end);
            endCalendar.add(Calendar.DATE, 1);

            Logger.debug("====isOutOfTarget====");
            Logger.debug("current = " + current.getTime());
            Logger.debug("lastUpdate = " + lastUpdateTimeCalendar.getTime());
            Logger.debug("start = " + startCalendar.getTime());
            Logger.debug("end = " + endCalendar.getTime());
            Logger.debug("current.before(start) = " + current.before(startCalendar));

            return lastUpdateTimeCalendar.after(startCalendar) && lastUpdateTimeCalendar.before(endCalendar);
        }

        /**
         * True between 0:00 and 4:59:59 Japan time, that is, before today's reset point.
         */
        private static boolean isMidNight(JapanTime start) {
            Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            return current.before(createPoint(current, start));
        }

        /**
         * lastUpdateTime must not be null, since it is unboxed; 0 means never updated. Hours use
         * integer division: 86,399,999 ms is 23 hours and falls through, while 86,400,000 ms is 24
         * and refreshes. Example: at 10:00 Japan, an update at 06:00 that day gives false, and one
         * at 23:00 the day before gives true.
         */
        public static boolean shouldUpdate(Long lastUpdateTime) {
            if (lastUpdateTime == 0) {
                //初回
                return true;
            }
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            final long diffInMillis = Calendar.getInstance(timeZone).getTimeInMillis() - lastUpdateTime;
            Logger.debug("diff ====" + (diffInMillis / 1000 / 60 / 60));
            if (((diffInMillis / 1000 / 60 / 60)) >= 24) {
                return true;
            }
            Calendar lastUpdateTimeCalendar = Calendar.getInstance(timeZone);
            lastUpdateTimeCalendar.clear();
            lastUpdateTimeCalendar.setTimeInMillis(lastUpdateTime);

            //5時〜4時5９分５９秒までを範囲とするようにする
            final JapanTime start = new JapanTime(5, 0, 0);
            final JapanTime end = new JapanTime(4, 59, 59);

            // Before today's 5:00 point, refresh only if the last update predates yesterday's 5:00 point.
            if (isMidNight(start)) {
                final Calendar yesterdayStart = createPoint(Calendar.getInstance(timeZone), start);
                yesterdayStart.add(Calendar.DATE, -1);
                return lastUpdateTimeCalendar.before(yesterdayStart);
            }

            if (isUpdated(lastUpdateTimeCalendar, start, end)) {
                return false;
            }
            return true;
        }

        /**
         * Returns the business day of the given instant: the Japan weekday, moved back one day
         * before 5:00 Japan time. Example: Wednesday 04:59 in Japan gives TUE, and Wednesday 05:00
         * gives WED. The value must not be null.
         */
        public static DayOfWeek now(final Long lastUpdateTime) {
            Calendar jstCal = Calendar.getInstance();
            jstCal.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            jstCal.setTimeInMillis(lastUpdateTime);

            DayOfWeek dayOfWeek = DayOfWeek.calendarTo(jstCal.get(Calendar.DAY_OF_WEEK));

            Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utcCal.clear();
            utcCal.setTimeInMillis(lastUpdateTime);

            //5時をまたぐ場合は前の曜日
            final JapanTime start = new JapanTime(5, 0, 0);
            final JapanTime end = new JapanTime(5, 0, 0);
            if (before(utcCal, start)) {
                return dayOfWeek.prev();
            }

            if (after(utcCal, end)) {
                return dayOfWeek.next();
            }
            return dayOfWeek;
        }

    }
}
