/*
 * Decodes the pre-registration reply: a result code and a mailbox entry alongside the inherited
 * session id and key.
 */
package com.quatera.moo.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Mailbox;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreRegistrationRes extends ApiResponse {
    public int resultCode;
    //プレゼント箱データ
    public Mailbox mail;

    @Override
    public String toString() {
        // resultCode is not printed.
        String format = "PreRegistrationRes {";
        // Adds the inherited text, for example "PreRegistrationRes {[16 bytes] sessionId:abc
        // mail:... }", so the key shows only as its length.
        format += super.toString();
        format += " mail:" + mail;
        format += " }";
        return format;
    }
}
