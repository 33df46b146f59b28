/*
 * Request body for the home data; it carries only the user's code.
 */
package com.quatera.moo.api.user.model;

public class HomeDataReq {
    public String code;
}
