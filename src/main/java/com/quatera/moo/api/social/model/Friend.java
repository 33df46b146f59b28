/*
 * Adds a favorite flag to the fields inherited from Users and prints them all for logging, with
 * the two times formatted by DatetimeUtils; Jackson skips unknown JSON properties when reading it.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.Users;
import com.quatera.moo.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Friend extends Users {
    //フレンドお気に入りフラグ
    public int favorite;

    @Override
    public String toString() {
        String ret = " Friend { code:" + code + " name:" + name + " os:" + os + " lv:" + lv + " favorite:" + favorite + "lastLogin:" + DatetimeUtils.formatDate(lastLoginTime) + "created:" + DatetimeUtils.formatDate(createdDateTime);
        ret += " }";
        return ret;
    }
}
