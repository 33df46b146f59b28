/*
 * Requirement row for a square expansion: an unlock level, a required expansion id, and three item
 * id and count pairs kept as separate numbered fields. Jackson skips unknown keys and the natural
 * order is ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SquareExpansion implements Comparable<SquareExpansion> {
    public int id;
    public int unlocked_lv;
    public int required_expansion_id;
    public int required_item1_id;
    public int required_item1_number;
    public int required_item2_id;
    public int required_item2_number;
    public int required_item3_id;
    public int required_item3_number;

    @Override
    public int compareTo(SquareExpansion o) {
        return id - o.id;
    }

    @Override
    public String toString() {
        return "SquareExpansion{" +
                "id=" + id +
                '}';
    }
}
