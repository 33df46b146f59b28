/*
 * One history entry from a TicketHistoryRes, with a localized roulette title and two checks on
 * actionCode. Unknown JSON properties are ignored when it is read.
 */
package com.quatera.moo.api.ticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.ApiCause;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketHistoryData {
    public long id;
    public int count;
    public String actionCode;
    public int presentType;
    public String presentId;
    public String rouletteTitleJa;
    public String rouletteTitleEn;
    public String rouletteTitleZhTw;
    public String rouletteTitleTh;
    public long createdAt;

    /**
     * Picks the title field for JA, ZH_TW or TH. Any other value, including null, falls back to
     * the English title, so a missing English text returns null.
     */
    public String getRouletteTitle(Lang lang) {
        if (lang == Lang.JA) {
            return rouletteTitleJa;
        } else if (lang == Lang.ZH_TW) {
            return rouletteTitleZhTw;
        } else if (lang == Lang.TH) {
            return rouletteTitleTh;
        } else {
            return rouletteTitleEn;
        }
    }

    /**
     * True only when actionCode equals the constant's name exactly, case-sensitive: "ROULETTE"
     * matches but "roulette" does not. A null code gives false instead of throwing.
     */
    public boolean isRouletteHistory() {
        if (actionCode == null) {
            return false;
        }
        return actionCode.equals(ApiCause.CauseType.ROULETTE.name());
    }

    /**
     * Same exact name match as above, against TICKET_TRADE.
     */
    public boolean isTicketTradeHistory() {
        if (actionCode == null) {
            return false;
        }
        return actionCode.equals(ApiCause.CauseType.TICKET_TRADE.name());
    }

    @Override public String toString() {
        return "TicketHistory{" +
                "id=" + id +
                ", count=" + count +
                ", actionCode='" + actionCode + '\'' +
                ", presentType=" + presentType +
                ", presentId='" + presentId + '\'' +
                ", rouletteTitleJa='" + rouletteTitleJa + '\'' +
                ", rouletteTitleEn='" + rouletteTitleEn + '\'' +
                ", rouletteTitleZhTw='" + rouletteTitleZhTw + '\'' +
                ", rouletteTitleTh='" + rouletteTitleTh + '\'' +
                ", createdAt=" + createdAt +
                '}';
    }


}
