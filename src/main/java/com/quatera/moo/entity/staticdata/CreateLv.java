/*
 * One row tying a table_id and create_lv to five rare amounts, mapped from JSON with unknown keys
 * ignored and ordered by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateLv implements Comparable<CreateLv> {
    public int id;
    public int table_id;
    public int create_lv;
    public int rare1_amount;
    public int rare2_amount;
    public int rare3_amount;
    public int rare4_amount;
    public int rare5_amount;

    /**
     * Prints only id, table_id and create_lv.
     */
    @Override
    public String toString() {
        return "CreateLv{" +
                "id=" + id +
                ", table_id=" + table_id +
                ", create_lv=" + create_lv;
    }

    @Override
    public int compareTo(CreateLv createLv) {
        return id - createLv.id;
    }
}
