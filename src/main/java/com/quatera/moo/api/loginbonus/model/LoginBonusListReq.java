/*
 * Request body for the login bonus list: code and clientVersion only.
 */
package com.quatera.moo.api.loginbonus.model;

public class LoginBonusListReq {
    public String code;
    public String clientVersion;
}
