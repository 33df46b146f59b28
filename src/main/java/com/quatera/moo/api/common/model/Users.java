/*
 * Holds a user's profile fields as decoded from JSON, ignoring unknown properties, and renders
 * them as one line for logs.
 */
package com.quatera.moo.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Users {
    public String code;           // 一般的に公開するユーザーコード
    public String uuid;            // 個体を識別するID
    public String name;
    public String os;
    public int lv;            // レベル
    public long lastLoginTime;   // 最終ログイン時間
    public long createdDateTime; // 登録日時

    @Override
    public String toString() {
        String format = " Users {";
        format += " code:" + code;
        format += " uuid:" + uuid;
        format += " name:" + name;
        format += " os:" + os;
        format += " lv:" + lv;
        // Both timestamps go through DatetimeUtils.formatDate, so the log shows formatted dates
        // instead of raw long values. Other fields print as they are, with null appearing as
        // "null".
        format += " lastLogin:" + DatetimeUtils.formatDate(lastLoginTime);
        format += " create:" + DatetimeUtils.formatDate(createdDateTime);
        format += " }";
        return format;
    }
}
