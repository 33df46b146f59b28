/*
 * Maps one row of a second adventure table from static JSON, skipping unknown keys. A row holds
 * character positions, localized character line arrays, four reward slots and one bonus slot. The
 * two getters choose the JA, ZH_TW or TH array and return English for any other Lang. Rows are
 * ordered by id for sorted listing.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Adventure2 implements Comparable<Adventure2> {
    /**
     * Public so the static-data holders can read it by reflection as the map key; it is also the
     * sort key in compareTo.
     */
    public int id;
    public int chara_id;
    public int[] set_chara_position;
    public int[] move_moomin_position;
    /**
     * One string array per language; a missing key leaves null, which the getters return
     * unchanged.
     */
    public String[] start_character_ja;
    public String[] start_character_en;
    public String[] start_character_zh_tw;
    public String[] start_character_th;
    public String[] clear_character_ja;
    public String[] clear_character_en;
    public String[] clear_character_zh_tw;
    public String[] clear_character_th;
    /**
     * Each reward slot is spread over four flat int columns (type, id, number and amount). A slot
     * whose keys are absent from the JSON reads as all zeros.
     */
    public int reward_item1_type;
    public int reward_item1_id;
    public int reward_item1_number;
    public int reward_item1_amount;
    public int reward_item2_type;
    public int reward_item2_id;
    public int reward_item2_number;
    public int reward_item2_amount;
    public int reward_item3_type;
    public int reward_item3_id;
    public int reward_item3_number;
    public int reward_item3_amount;
    public int reward_item4_type;
    public int reward_item4_id;
    public int reward_item4_number;
    public int reward_item4_amount;
    /**
     * The bonus slot uses the same four-column layout as the reward slots.
     */
    public int bonus_item1_type;
    public int bonus_item1_id;
    public int bonus_item1_number;
    public int bonus_item1_amount;

    /**
     * Example: Lang.ZH_TW returns start_character_zh_tw, and any value other than JA, ZH_TW and
     * TH, including null, returns start_character_en. The array itself is returned, so changes to
     * it alter this row.
     */
    public String[] getStartCharacter(Lang lang) {
        if (lang == Lang.JA) {
            return start_character_ja;
        } else if (lang == Lang.ZH_TW) {
            return start_character_zh_tw;
        } else if (lang == Lang.TH) {
            return start_character_th;
        } else {
            return start_character_en;
        }
    }

    /**
     * Applies the same rule as getStartCharacter to the clear lines, and also returns the stored
     * array without copying.
     */
    public String[] getClearCharacter(Lang lang) {
        if (lang == Lang.JA) {
            return clear_character_ja;
        } else if (lang == Lang.ZH_TW) {
            return clear_character_zh_tw;
        } else if (lang == Lang.TH) {
            return clear_character_th;
        } else {
            return clear_character_en;
        }
    }

    /**
     * Lists every field, printing arrays through Arrays.toString so that a null array shows as
     * "null".
     */
    @Override
    public String toString() {
        return "Adventure2{" +
                "id=" + id +
                ", chara_id=" + chara_id +
                ", set_chara_position=" + Arrays.toString(set_chara_position) +
                ", move_moomin_position=" + Arrays.toString(move_moomin_position) +
                ", start_character_ja=" + Arrays.toString(start_character_ja) +
                ", start_character_en=" + Arrays.toString(start_character_en) +
                ", start_character_zh_tw=" + Arrays.toString(start_character_zh_tw) +
                ", start_character_th=" + Arrays.toString(start_character_th) +
                ", clear_character_ja=" + Arrays.toString(clear_character_ja) +
                ", clear_character_en=" + Arrays.toString(clear_character_en) +
                ", clear_character_zh_tw=" + Arrays.toString(clear_character_zh_tw) +
                ", clear_character_th=" + Arrays.toString(clear_character_th) +
                ", reward_item1_type=" + reward_item1_type +
                ", reward_item1_id=" + reward_item1_id +
                ", reward_item1_number=" + reward_item1_number +
                ", reward_item1_amount=" + reward_item1_amount +
                ", reward_item2_type=" + reward_item2_type +
                ", reward_item2_id=" + reward_item2_id +
                ", reward_item2_number=" + reward_item2_number +
                ", reward_item2_amount=" + reward_item2_amount +
                ", reward_item3_type=" + reward_item3_type +
                ", reward_item3_id=" + reward_item3_id +
                ", reward_item3_number=" + reward_item3_number +
                ", reward_item3_amount=" + reward_item3_amount +
                ", reward_item4_type=" + reward_item4_type +
                ", reward_item4_id=" + reward_item4_id +
                ", reward_item4_number=" + reward_item4_number +
                ", reward_item4_amount=" + reward_item4_amount +
                ", bonus_item1_type=" + bonus_item1_type +
                ", bonus_item1_id=" + bonus_item1_id +
                ", bonus_item1_number=" + bonus_item1_number +
                ", bonus_item1_amount=" + bonus_item1_amount +
                '}';
    }

    /**
     * Orders by ascending id: 2 versus 9 gives -7, so row 2 comes first.
     */
    @Override
    public int compareTo(Adventure2 model) {
        return this.id - model.id;
    }
}
