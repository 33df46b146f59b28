/*
 * Reply to a welcome package purchase, listing the mails that deliver the package items, with the
 * session fields from ApiResponse.
 */
package com.quatera.moo.api.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Mailbox;

import java.util.Arrays;

/**
 * One mail per package item; each mail's coupon delivers the item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseWelcomePackageRes extends ApiResponse {
    public Mailbox[] mails;

    @Override
    public String toString() {
        // Prints each mail through Arrays.toString, which gives "null" when mails is null, then
        // the inherited sessionId.
        return "PurchaseWelcomePackageRes{" +
                "mails=" + Arrays.toString(mails) +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
