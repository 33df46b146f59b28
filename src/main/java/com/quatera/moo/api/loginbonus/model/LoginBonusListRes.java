/*
 * Reply to LoginBonusListReq; the bonuses come as a java.util.List rather than an array.
 */
package com.quatera.moo.api.loginbonus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.List;

/**
 * The login bonuses currently running.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginBonusListRes extends ApiResponse {
    public List<LoginBonus> loginBonusList;

    @Override
    public String toString() {
        // Prints the bonus list and the inherited sessionId; no other inherited field is printed.
        return "LoginBonusListRes{" +
                "loginBonusList=" + loginBonusList +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
