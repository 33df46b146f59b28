/*
 * Login request body: account code, device uuid, client version, device time, OS detail and
 * language.
 */
package com.quatera.moo.api.user.model;

import com.quatera.moo.constant.Lang;

public class LoginReq {
    public String code;
    public String uuid;
    public int targetType;
    public String clientVersion;
    public long deviceTime;
    public String osDetail;
    public Lang lang;
}
