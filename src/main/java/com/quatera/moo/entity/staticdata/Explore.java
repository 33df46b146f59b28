/*
 * One exploration destination row mapped from JSON with unknown keys ignored: its names in four
 * languages, unlock level, required items and reward settings. getName picks the column for a Lang
 * with English as the fallback, and rows order by ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Explore implements Comparable<Explore> {
    public int id;
    public String name_ja;
    public String name_en;
    public String name_zh_tw;
    public String name_th;
    public int type;
    public int unlocked_lv;
    public int item_slot;
    public int must_item_id;

    public int xp_range;

    public int[] process_select;
    public int[] required_item_kind;

    public int bonus_character_id_for_item;
    public int bonus_character_id_to_meet;
    public int reward_heart;
    /**
     * Read by ExploreHolder.findDinnerItemIdByUnlockLevel, which collects it from every row
     * unlocked at or below a given level.
     */
    public int reward_dinner_item_id;
    public int reward_chance_ruby;
    public int reward_chance_expansion_item;
    public int reward_chance_egg;
    public int create_item1_id;
    public int create_item1_amount;
    public int create_item2_id;
    public int create_item2_amount;
    public int create_item3_id;
    public int create_item3_amount;
    public int reward_chance_mandril;

    /**
     * JA, ZH_TW and TH map to their own columns; EN, null or any other value returns name_en.
     */
    public String getName(final Lang lang) {
        if (lang == Lang.JA) return name_ja;
        if (lang == Lang.ZH_TW) return name_zh_tw;
        if (lang == Lang.TH) return name_th;
        return name_en;
    }

    /**
     * True only for the row whose id is 12; no other field takes part.
     */
    public boolean isNyoroIsland() {
        return id == 12;
    }

    /**
     * Ascending by id, e.g. 12 against 3 gives 9, placing 12 after 3.
     */
    @Override
    public int compareTo(final Explore explore) {
        return id - explore.id;
    }

    /**
     * Prints every column, expanding the two int arrays with Arrays.toString.
     */
    @Override
    public String toString() {
        return "Explore{" +
                "id=" + id +
                ", name_ja='" + name_ja + '\'' +
                ", name_en='" + name_en + '\'' +
                ", name_zh_tw='" + name_zh_tw + '\'' +
                ", name_th='" + name_th + '\'' +
                ", type=" + type +
                ", unlocked_lv=" + unlocked_lv +
                ", item_slot=" + item_slot +
                ", must_item_id=" + must_item_id +
                ", xp_range=" + xp_range +
                ", process_select=" + Arrays.toString(process_select) +
                ", required_item_kind=" + Arrays.toString(required_item_kind) +
                ", bonus_character_id_for_item=" + bonus_character_id_for_item +
                ", bonus_character_id_to_meet=" + bonus_character_id_to_meet +
                ", reward_heart=" + reward_heart +
                ", reward_dinner_item_id=" + reward_dinner_item_id +
                ", reward_chance_ruby=" + reward_chance_ruby +
                ", reward_chance_expansion_item=" + reward_chance_expansion_item +
                ", reward_chance_egg=" + reward_chance_egg +
                ", create_item1_id=" + create_item1_id +
                ", create_item1_amount=" + create_item1_amount +
                ", create_item2_id=" + create_item2_id +
                ", create_item2_amount=" + create_item2_amount +
                ", create_item3_id=" + create_item3_id +
                ", create_item3_amount=" + create_item3_amount +
                ", reward_chance_mandril =" + reward_chance_mandril +
                '}';
    }
}
