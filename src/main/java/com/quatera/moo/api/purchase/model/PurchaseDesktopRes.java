package com.quatera.moo.api.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Mailbox;

import java.util.Arrays;

/**
 * The mail whose coupon delivers the bought rubies, and the purchase bonus items granted with
 * them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseDesktopRes extends ApiResponse {
    public Mailbox mail;
    public BonusItem[] bonusItems;

    @Override
    public String toString() {
        return "PurchaseDesktopRes{" +
                "mail=" + mail +
                ", bonusItems=" + Arrays.toString(bonusItems) +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
