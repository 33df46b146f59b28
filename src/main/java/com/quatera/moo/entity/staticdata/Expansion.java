/*
 * One expansion row mapped from JSON with unknown keys ignored, holding its unlock level, a
 * prerequisite expansion id, position arrays and three required item id and count pairs. Ordering,
 * equality and hashing all use id alone, so rows with the same id count as the same expansion in
 * sorted and hashed collections.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Expansion implements Comparable<Expansion> {
    public int id;
    public int unlocked_lv;
    public int required_expansion_id;
    public int[] start_xy_position;
    public int[] end_xy_position;
    public int[] board_position;
    public int display_priority;
    public int required_item1_id;
    public int required_item1_number;
    public int required_item2_id;
    public int required_item2_number;
    public int required_item3_id;
    public int required_item3_number;

    /**
     * Ascending by id, e.g. 4 against 9 gives -5.
     */
    @Override
    public int compareTo(Expansion expansion) {
        return id - expansion.id;
    }

    /**
     * A non-Expansion or null argument fails instanceof and leaves result false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof Expansion) {
            Expansion expansion = (Expansion) obj;
            result = id == expansion.id;
        }

        return result;
    }

    /**
     * Based on id only, consistent with equals.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Arrays.toString prints the array contents, and null for an absent array.
     */
    @Override
    public String toString() {
        return "Expansion{" +
                "id=" + id +
                ", unlocked_lv=" + unlocked_lv +
                ", required_expansion_id=" + required_expansion_id +
                ", start_xy_position=" + Arrays.toString(start_xy_position) +
                ", end_xy_position=" + Arrays.toString(end_xy_position) +
                ", board_position=" + Arrays.toString(board_position) +
                ", display_priority=" + display_priority +
                ", required_item1_id=" + required_item1_id +
                ", required_item1_number=" + required_item1_number +
                ", required_item2_id=" + required_item2_id +
                ", required_item2_number=" + required_item2_number +
                ", required_item3_id=" + required_item3_id +
                ", required_item3_number=" + required_item3_number +
                '}';
    }
}
