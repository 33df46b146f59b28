/*
 * Holds one login bonus campaign as read from JSON: an id, start and end values, a switch time,
 * and a list of daily items. Title, description and background URL each come in four language
 * fields. The getters pick one field by Lang, and fall back to the English field for any Lang
 * constant not covered by a case.
 */
package com.quatera.moo.api.loginbonus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.List;

/**
 * Jackson skips JSON properties that have no matching field here instead of failing, so extra
 * server fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginBonus {
    public long id;

    public long startDate;
    public long endDate;
    public String switchTime;

    public String titleJa;
    public String titleEn;
    public String titleZhTw;
    public String titleTh;
    public String descriptionJa;
    public String descriptionEn;
    public String descriptionZhTw;
    public String descriptionTh;
    public String bgUrlJa;
    public String bgUrlEn;
    public String bgUrlZhTw;
    public String bgUrlTh;

    /**
     * Each entry is one day's reward; the list is whatever the JSON held and may be null if the
     * key is absent.
     */
    public List<LoginBonusItem> items;

    /**
     * Selects the field for lang with no fallback between fields: getTitle(ZH_TW) returns
     * titleZhTw even when that is null and titleEn is set. A null lang throws NullPointerException
     * at the switch.
     */
    public String getTitle(final Lang lang) {
        switch (lang) {
            case JA:
                return titleJa;
            case EN:
                return titleEn;
            case ZH_TW:
                return titleZhTw;
            case TH:
                return titleTh;
        }
        // Reached only for a Lang constant with no case above, which then gets the English title.
        return titleEn;
    }

    /**
     * Follows the same mapping as getTitle: JA, EN, ZH_TW and TH each return their own field, and
     * any other constant returns descriptionEn.
     */
    public String getDescription(final Lang lang) {
        switch (lang) {
            case JA:
                return descriptionJa;
            case EN:
                return descriptionEn;
            case ZH_TW:
                return descriptionZhTw;
            case TH:
                return descriptionTh;
        }
        return descriptionEn;
    }

    /**
     * Uses the same mapping again, so a missing bgUrlJa returns null for JA rather than the
     * English URL.
     */
    public String getBgUrl(final Lang lang) {
        switch (lang) {
            case JA:
                return bgUrlJa;
            case EN:
                return bgUrlEn;
            case ZH_TW:
                return bgUrlZhTw;
            case TH:
                return bgUrlTh;
        }
        return bgUrlEn;
    }

    @Override
    public String toString() {
        // Prints items through the list's own toString, so each LoginBonusItem appears in its own
        // format.
        return "LoginBonus{" +
                "id=" + id +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", switchTime='" + switchTime + '\'' +
                ", titleJa='" + titleJa + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", titleZhTw='" + titleZhTw + '\'' +
                ", titleTh='" + titleTh + '\'' +
                ", descriptionJa='" + descriptionJa + '\'' +
                ", descriptionEn='" + descriptionEn + '\'' +
                ", descriptionZhTw='" + descriptionZhTw + '\'' +
                ", descriptionTh='" + descriptionTh + '\'' +
                ", bgUrlJa='" + bgUrlJa + '\'' +
                ", bgUrlEn='" + bgUrlEn + '\'' +
                ", bgUrlZhTw='" + bgUrlZhTw + '\'' +
                ", bgUrlTh='" + bgUrlTh + '\'' +
                ", items=" + items +
                '}';
    }
}
