package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * First-purchase campaign: whether its reward was received, and when its dialog was last shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FirstPurchase {
    public boolean purchased;
    public long lastShowDialogInShop;
    public long lastShowDialogInFarm;
}
