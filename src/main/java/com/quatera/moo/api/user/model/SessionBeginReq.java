/*
 * Request body that opens a session; it carries only the user's code.
 */
package com.quatera.moo.api.user.model;

public class SessionBeginReq {
    public String code;
}
