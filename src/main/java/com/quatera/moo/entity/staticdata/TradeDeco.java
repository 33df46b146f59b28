/*
 * Holds one decoration trade offer: its slot, currency and price, the reward it gives and a slot
 * amount. Offers sort by slot.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TradeDeco implements Comparable<TradeDeco> {
    public int id;
    public int slot;
    public int currency_type;
    public int price;
    public int reward_type;
    public int reward_code;
    public int reward_value;
    public int slot_amount;

    @Override
    public int compareTo(final TradeDeco o) {
        // Compares slot, not id, so two offers in the same slot compare as equal (0).
        return slot - o.slot;
    }
}
