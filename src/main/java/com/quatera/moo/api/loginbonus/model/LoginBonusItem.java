/*
 * Holds one day's entry inside a login bonus, read from JSON. It has the day, flags for received
 * and special, the item code, value and type, and item text in four languages. getItemText picks
 * one text by Lang.
 */
package com.quatera.moo.api.loginbonus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

/**
 * Unknown JSON keys are ignored during Jackson binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginBonusItem {
    /**
     * Three named int constants with values 1, 2 and 3, declared alongside the fields.
     */
    public static final int PAST = 1;
    public static final int TODAY = 2;
    public static final int FUTURE = 3;
    public int day;
    public int today;
    public boolean isReceived;
    public boolean isSpecial;
    public int itemType;
    public String itemCode;
    public int itemValue;
    public String itemTextJa;
    public String itemTextEn;
    public String itemTextZhTw;
    public String itemTextTh;

    /**
     * Returns the field for lang even if it is null; only a Lang constant outside these four cases
     * falls through to itemTextEn. A null lang throws NullPointerException.
     */
    public String getItemText(final Lang lang) {
        switch (lang) {
            case JA:
                return itemTextJa;
            case EN:
                return itemTextEn;
            case ZH_TW:
                return itemTextZhTw;
            case TH:
                return itemTextTh;
        }
        return itemTextEn;
    }

    @Override
    public String toString() {
        // Lists all fields, including every language's text, for debug output.
        return "LoginBonusItem{" +
                "day=" + day +
                ", today=" + today +
                ", isReceived=" + isReceived +
                ", isSpecial=" + isSpecial +
                ", itemType=" + itemType +
                ", itemCode='" + itemCode + '\'' +
                ", itemValue=" + itemValue +
                ", itemTextJa='" + itemTextJa + '\'' +
                ", itemTextEn='" + itemTextEn + '\'' +
                ", itemTextZhTw='" + itemTextZhTw + '\'' +
                ", itemTextTh='" + itemTextTh + '\'' +
                '}';
    }
}
