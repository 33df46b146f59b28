/*
 * Describes why an API call happened: a CauseType, a free-text note and an id that can be set
 * later. Each cause type carries a flag that tells whether it needs a cheat check.
 */
package com.quatera.moo.framework;

public class ApiCause {
    /**
     * A constant written as NAME(true) sets needsCheatCheck; a bare NAME goes through the
     * no-argument constructor and gets false, e.g. SHOP is checked and RUBY_SHOP is not.
     */
    public enum CauseType {
        LEVEL_UP,
        QUEST_CLEAR,

        SHOP(true), RUBY_SHOP, SHELL_SHOP(true),
        COUPON, EXPLORE, EXPLORE_RESET, //@formatter:off
        DINNER(true), DINNER_RESET(true), EXPANSION(true),
        DECO(true), FUNC_UNLOCK(true), FUNC_UPGRADE(true),
        HARVEST(true),  ROULETTE(true),
		EVENT,
		REWARDED_VIDEO, CHARA_TAP(true),
		ADVENTURE, HOME_CREATE(true),
		WELCOME_PACKAGE, COORDINATE(true),
		RANKING_MILESTONE, SQUARE_SHOP(true),
		MYSTERY_BOX, RECYCLE, TICKET_TRADE,
		GROKE_EVENT, SAVE_LAYOUT,
		LIMITED_TIME_PURCHASED, 
		SHIP_UPGRADE_SLOT, SHIP_UPGRADE_SHOTEN,
		START_DASH_LOGIN_BONUS,
		BINGO,
		BINGO_RESET(true),
		SP_TICKET(true),
		SDECO_TICKET_EXCHANGE(true),
		DEBUG(true), ETC(true)
        ; //@formatter:on
        public final boolean needsCheatCheck;

        CauseType() {
            this(false);
        }
        CauseType(final boolean needsCheatCheck) {
            this.needsCheatCheck = needsCheatCheck;
        }
    }

    public final CauseType type;
    public final String note;
    /**
     * Unlike type and note, which are fixed at construction, id has no final modifier and is left
     * null by the constructor.
     */
    public String id;

    public ApiCause(final CauseType type, final String note) {
        this.type = type;
        this.note = note;
    }
}
