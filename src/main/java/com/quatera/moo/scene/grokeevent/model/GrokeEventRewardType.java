/*
 * Maps the server's reward-type numbers to constants that each produce a display name for a reward
 * id in a given language. XP, shell, ruby and roulette ticket use fixed localized text and ignore
 * the id. Egg types return an empty string. The rest look the id up in the static data holder for
 * their kind, and several of them share the item holder.
 */
package com.quatera.moo.scene.grokeevent.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareShopHolder;

/**
 * グロケチャレの報酬の種類
 */
public enum GrokeEventRewardType {
    XP(2) {
        @Override
        public String getName(final int id, final Lang lang) {
            // Currency-like constants ignore both id and lang and return the same localized key
            // text.
            return LocalizeHolder.INSTANCE.getText("in_xp");
        }
    },
    SHELL(3) {
        @Override
        public String getName(final int id, Lang lang) {
            return LocalizeHolder.INSTANCE.getText("in_shell");
        }
    },
    RUBY(4) {
        @Override
        public String getName(final int id, Lang lang) {
            return LocalizeHolder.INSTANCE.getText("in_ruby");
        }
    },
    ITEM(5) {
        @Override
        public String getName(final int id, Lang lang) {
            // The entry is looked up in ItemHolder and named in the requested language; the
            // expansion, party, deco-material, background-change, island and trade-ticket types do
            // the same.
            return ItemHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    DECO(6) {
        @Override
        public String getName(final int id, Lang lang) {
            return ShopHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    EXPANTION_ITEM(7) {
        @Override
        public String getName(final int id, Lang lang) {
            return ItemHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    PARTY_ITEM(8) {
        @Override
        public String getName(final int id, Lang lang) {
            return ItemHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    EGG(9) {
        @Override
        public String getName(final int id, Lang lang) {
            // EGG and GOLDEN_EGG have no name text; id and lang are unused.
            return "";
        }
    },
    GOLDEN_EGG(10) {
        @Override
        public String getName(final int id, Lang lang) {
            return "";
        }
    },
    ROULETTE_TICKET(11) {
        @Override
        public String getName(final int id, Lang lang) {
            return LocalizeHolder.INSTANCE.getText("in_ticket");
        }
    },
    HOME_DECO_MATERIAL(12) {
        @Override
        public String getName(final int id, Lang lang) {
            return ItemHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    HOME_DECO(13) {
        @Override
        public String getName(final int id, Lang lang) {
            return HomeHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    HOME_BG(14) {
        @Override
        public String getName(final int id, Lang lang) {
            return HomeBgHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    SQUARE_DECO(15) {
        @Override
        public String getName(final int id, Lang lang) {
            return SquareShopHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    ICON(16) {
        @Override
        public String getName(final int id, Lang lang) {
            return IconHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    CHANGE_BG_ITEM(17) {
        @Override
        public String getName(final int id, Lang lang) {
            return ItemHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    ISLAND_EXPANSION_ITEM(18) {
        @Override
        public String getName(final int id, Lang lang) {
            return ItemHolder.INSTANCE.findById(id).getName(lang);
        }
    },
    /**
     * Type numbers skip 19, so getGrokeEventType(19) throws.
     */
    SQUARE_TRADE_TICKET(20) {
        @Override
        public String getName(final int id, Lang lang) {
            return ItemHolder.INSTANCE.findById(id).getName(lang);
        }
    };

    private final int typeNumber;

    private GrokeEventRewardType(final int typeNumber) {
        this.typeNumber = typeNumber;
    }

    // 空文字列はID 0として扱う
    public String getName(final String strId, final Lang lang) {
        // Reward ids arrive as strings; an empty one becomes 0, which the fixed-text constants
        // ignore anyway. Non-numeric text throws NumberFormatException.
        if (strId.isEmpty()) {
            return this.getName(0, lang);
        } else {
            return this.getName(Integer.parseInt(strId), lang);
        }
    }
    
    /**
     * 報酬タイプを取得
     *
     * @param typeNumber 荷物種別
     * @return グロケの報酬タイプ
     */
    public static GrokeEventRewardType getGrokeEventType(final int typeNumber) {
        // This is a linear search over all constants. An unknown number throws
        // IllegalArgumentException instead of returning null, so callers need a number that one of
        // the constants defines.
        final GrokeEventRewardType[] values = GrokeEventRewardType.values();
        for (final GrokeEventRewardType value : values) {
            if (value.typeNumber == typeNumber) {
                return value;
            }
        }
        throw new IllegalArgumentException("Could not find a GrokeEventRewardType from typeNumber " + typeNumber);
    }

    /**
     * Each constant overrides this; other callers use the public String overload, which converts
     * the id first.
     */
    abstract protected String getName(int id, Lang lang);
}
