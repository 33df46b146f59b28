package com.quatera.moo.api.user.model;

import com.quatera.moo.constant.Lang;

/**
 * Sent before any session exists, so it carries the first save data: tiles and userdata are
 * deflated JSON.
 */
public class GameBeginReq {
    public int os;
    public String osDetail;
    public Lang lang;
    public String clientVersion;
    public byte[] tiles;
    public byte[] userdata;
}
