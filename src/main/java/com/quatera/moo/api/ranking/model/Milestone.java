/*
 * Holds one milestone of a ranking event as Jackson reads it, ignoring unknown properties, and
 * picks the hint text for a display language, with English as the fallback.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Milestone {
    public int id;
    public int milestoneType;
    public int idSpecified;
    public int clearValue;
    public int charaId;
    public int exploreId;
    /**
     * The hints and presentCode start as empty strings, so a hint missing from the JSON reads as
     * empty rather than null, and isEmpty can be called on it.
     */
    public String hintJa = "";
    public String hintEn = "";
    public String hintZhTw = "";
    public String hintTh = "";
    public int presentType;
    public String presentCode = "";
    public int presentValue;
    public int eventPoint;

    public String getHintFormat(final Lang lang) {
        // Japanese has no fallback and returns hintJa even when it is empty; a null lang fails
        // every == test and gets hintEn.
        if(lang == Lang.JA) {
            return hintJa;
        } else if(lang == Lang.ZH_TW) {
            // For example, ZH_TW with an empty hintZhTw and hintEn "Clear 3 stages" returns "Clear
            // 3 stages".
            return hintZhTw.isEmpty() ? hintEn : hintZhTw;
        } else if(lang == Lang.TH) {
            return hintTh.isEmpty() ? hintEn : hintTh;
        } else {
            return hintEn;
        }
    }

    @Override
    public String toString() {
        return "Milestone{" +
                "id=" + id +
                ", milestoneType=" + milestoneType +
                ", idSpecified=" + idSpecified +
                ", clearValue=" + clearValue +
                ", charaId=" + charaId +
                ", exploreId=" + exploreId +
                ", hintJa='" + hintJa + '\'' +
                ", hintEn='" + hintEn + '\'' +
                ", hintZhTw='" + hintZhTw + '\'' +
                ", hintTh='" + hintTh + '\'' +
                ", presentType=" + presentType +
                ", presentCode='" + presentCode + '\'' +
                ", presentValue=" + presentValue +
                ", eventPoint=" + eventPoint +
                '}';
    }
}
