/*
 * Request body for event calls, with the same fields as RouletteListReq.
 */
package com.quatera.moo.api.event.model;

public class EventReq {
    public String code;
    public String uuid;
    public int targetType;
    public String clientVersion;
}
