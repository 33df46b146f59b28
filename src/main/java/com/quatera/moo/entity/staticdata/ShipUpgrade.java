/*
 * One ship level row with treasure and guest numbers; ShipUpgradeHolder looks rows up by ship_lv
 * and derives the highest level from them.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShipUpgrade implements Comparable<ShipUpgrade> {
    public int id;
    public int ship_lv;
    public int treasure_number;
    public int guest_number;

    @Override
    public int compareTo(ShipUpgrade o) {
        return id - o.id;
    }

    @Override
    public String toString() {
        return "ShipRequestItem{" +
                "id=" + id +
                '}';
    }
}
