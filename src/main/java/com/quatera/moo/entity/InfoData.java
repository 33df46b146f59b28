/*
 * One inbox or history entry: an id, a type code, creation and limit times, a reward given as
 * type, id and count, display title and note, an order id and a reason code. The nested classes
 * hold the integer constants that the type, reasonCode and rewardType fields are compared against.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InfoData {

    // type の値
    public static class Type {
        public final static int COLLECTION = 2;
        public final static int SERVER = 5;
        public final static int FIRST_PURCHASED = 6;
        public final static int COLLABORATION = 7;
        public final static int MYSTERY_BOX = 8;
        public final static int TICKET_TRADE = 9;
        public final static int GROKE_EVENT = 10;
        public final static int RANKING_EVENT = 11;
        public final static int LOGIN_BONUS = 12;
        public final static int NYORO_BOX = 13;
        public final static int LIMITED_TIME_PURCHASED = 14;
        public final static int SP_TICKET = 15;
        public final static int BINGO = 16;
        public final static int SDECO_TICKET_EXCHANGE = 17;
    }

    // reasonCode の値
    public static class ReasonCode {
        /**
         * These codes are not listed in numeric order, so check the value rather than the position
         * before adding a new one.
         */
        public final static int RUBY_SHOP = 4;
        public final static int WELCOME_PACKAGE = 8;
        public final static int COORDINATE_PACKAGE = 9;
        public final static int ROULETTE = 6;
        public final static int START_DASH_LOGIN_BONUS = 11;
        public static final int BINGO = 12;
        public static final int LIMITED_TIME_PURCHASED = 13;
        public static final int SDECO_TICKET_EXCHANGE = 14;
    }

    // rewardType の値
    public static class RewardType {
        /**
         * NONE (0) stands for an entry without a reward.
         */
        public final static int NONE = 0;
        public final static int COIN = 1;
        public final static int XP = 2;
        public final static int SHELL = 3;
        public final static int RUBY = 4;
        public final static int ITEM = 5;
        public final static int DECO = 6;
        public final static int EXPANSION = 7;
        public final static int DINNER = 8;
        public final static int EGG = 9;
        public final static int GOLD_EGG = 10;
        public final static int ROULETTE_TICKET = 11;
        public final static int MATERIAL = 12;
        public final static int HOME_DECO = 13;
        public final static int HOME_BG_DECO = 14;
        public final static int SQUARE_DECO = 15;
        public final static int ICON = 16;
        public final static int BG_COLOR_CHANGE_ITEM = 17;
        public static final int ISLAND_EXPANSION = 18;
        public static final int SP_TICKET = 19;
        public static final int SQUARE_TRADE_TICKET = 20;
    }

    public String id;
    public int type;
    public long createDateTime;
    public int rewardType;
    public int rewardId;
    public int rewardCount;
    /**
     * Title and note default to "-" rather than null.
     */
    public String title = "-";
    public String note = "-";
    public String orderId;
	public int reasonCode;
    public long limitDateTime;
}
