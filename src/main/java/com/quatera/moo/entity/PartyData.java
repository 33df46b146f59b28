/*
 * Jackson-mapped party state, holding open and reward-update times, required counts per key, and
 * XP, shell and item rewards.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PartyData {
    public boolean alreadyDisplayed;
    public long update_reward_item_millis;
    public long open_party_millis;
    public int id;
    /**
     * The reference is final, so code changes its entries rather than replacing the map.
     */
    public final Map<Integer, Integer> required = new HashMap<Integer, Integer>();
    public int total_party_count;
    public int rewardXp;
    public int rewardShell;
    public Map<Integer, Integer> rewardItem = new HashMap<Integer, Integer>();
    public int campaign_rate;
}
