/*
 * Holds one item trade offer: the reward, the currency, and a separate price for each day of the
 * week from Sunday to Saturday. Offers sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TradeItem implements Comparable<TradeItem> {
    public int id;
    public int reward_type;
    public int reward_code;
    public int reward_value;
    public int currency_type;
    public int price_sun;
    public int price_mon;
    public int price_tue;
    public int price_wed;
    public int price_thu;
    public int price_fri;
    public int price_sat;

    @Override
    public int compareTo(final TradeItem o) {
        // Orders offers by id rising.
        return id - o.id;
    }
}
