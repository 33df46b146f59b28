package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Which sale's dialog was last shown in the shop and on the farm, and when.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleData {
    public int lastShowIdInShop;
    public long lastShowDialogInShop;
    public int lastShowIdInFarm;
    public long lastShowDialogInFarm;
}
