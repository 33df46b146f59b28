package com.quatera.moo.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One bonus granted with a purchase. presentCode is an item id sent as a string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusItem {
    public int presentType;
    public String presentCode;
    public int value;

    @Override
    public String toString() {
        return "BonusItem{presentType=" + presentType + ", presentCode='" + presentCode + "', value=" + value + '}';
    }
}
