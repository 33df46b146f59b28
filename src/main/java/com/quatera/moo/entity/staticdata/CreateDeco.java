/*
 * Describes the crafting cost of one decoration, mapped from JSON with unknown keys ignored.
 * deco_type says which kind of decoration deco_id points into, using the two DECO_TYPE constants,
 * and CreateType.getBonusSentence follows that pair to look the decoration's name up. Rows order
 * by ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateDeco implements Comparable<CreateDeco> {
    /**
     * Values for deco_type: 1 makes deco_id a Home id and 2 makes it a HomeBg id, as
     * getBonusSentence resolves them.
     */
    public static final int DECO_TYPE_HOME = 1;
    public static final int DECO_TYPE_HOME_BG = 2;
    public int id;
    public int deco_type;    //家具と家具背景を表す
    public int deco_id;
    public int required_item;
    public int item_cost;
    public int tb1_amount;
    public int tb2_amount;
    public int tb3_amount;
    public int tb4_amount;
    public int tb5_amount;
    public int tb6_amount;
    public int mon_add_ratio;
    public int tue_add_ratio;
    public int wed_add_ratio;
    public int thu_add_ratio;
    public int fri_add_ratio;
    public int sat_add_ratio;
    public int sun_add_ratio;

    public int required_chara_lv;

    /**
     * No-argument constructor, which leaves every field at 0 until the parsed values are assigned.
     */
    public CreateDeco() {
    }

    /**
     * Prints every column except required_chara_lv.
     */
    @Override
    public String toString() {
        return "CreateDeco{" +
                "id=" + id +
                ", deco_type=" + deco_type +
                ", deco_id=" + deco_id +
                ", required_item=" + required_item +
                ", item_cost=" + item_cost +
                ", tb1_amount=" + tb1_amount +
                ", tb2_amount=" + tb2_amount +
                ", tb3_amount=" + tb3_amount +
                ", tb4_amount=" + tb4_amount +
                ", tb5_amount=" + tb5_amount +
                ", tb6_amount=" + tb6_amount +
                ", mon_add_ratio=" + mon_add_ratio +
                ", tue_add_ratio=" + tue_add_ratio +
                ", wed_add_ratio=" + wed_add_ratio +
                ", thu_add_ratio=" + thu_add_ratio +
                ", fri_add_ratio=" + fri_add_ratio +
                ", sat_add_ratio=" + sat_add_ratio +
                ", sun_add_ratio=" + sun_add_ratio +
                '}';
    }

    /**
     * Ascending by id, e.g. 8 against 5 gives 3.
     */
    @Override
    public int compareTo(CreateDeco createDeco) {
        return id - createDeco.id;
    }
}
