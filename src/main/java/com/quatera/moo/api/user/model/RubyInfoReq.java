/*
 * Request body asking for ruby info by user code and device uuid.
 */
package com.quatera.moo.api.user.model;

public class RubyInfoReq {
    public String code;
    public String uuid;
}
