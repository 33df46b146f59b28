package com.quatera.moo.api.user.model;

/**
 * Request of the model-change (account transfer) calls: the account's code and device id, and the
 * transfer token when one is being used or cancelled.
 */
public class ModelChangeReq {
    public String code;
    public String uuid;
    public String token;
}
