/*
 * Plain request holder with one public string field, code, and no logic.
 */
package com.quatera.moo.api.user.model;

public class WelcomePackageReq {
    public String code;
}
