/*
 * One request row for a ship level; ShipRequestItemHolder.findByLevel selects these rows by
 * ship_lv, and Jackson skips unknown keys.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShipRequestItem implements Comparable<ShipRequestItem> {
    public int id;
    public int ship_lv;
    public int request_code;
    public int request_type;
    public int request_value;

    @Override
    public int compareTo(ShipRequestItem o) {
        return id - o.id;
    }

    /**
     * Prints only id, so two rows that differ only in other fields print the same.
     */
    @Override
    public String toString() {
        return "ShipRequestItem{" +
                "id=" + id +
                '}';
    }
}
