/*
 * Request body for the limited package list: code and clientVersion only.
 */
package com.quatera.moo.api.limitedpackage.model;

public class LimitedPackageListReq {
    public String code;
    public String clientVersion;
}
