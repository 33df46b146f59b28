/*
 * Holds one row of item static data in public fields that Jackson fills, ignoring unknown columns.
 * Each kind of text is stored once per language; getName, getDescription and getUnlockText pick
 * one and fall back to English for any other Lang, including null. ItemType collects the numeric
 * item_type codes that ItemHolder filters on, and items sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Comparable<Item>{
	public int id;
	public int orders;
	public int item_type;
	public int unlocked_lv;
	public int function_id;
	public String name_ja;
	public String name_en;
	public String name_zh_tw;
	public String name_th;
	
	public int item_icon;
	public int required_sec;
	public int price_shell;
	public int expansion_ruby;
	public int base_value;
	public int reward_xp;
	public int[] ingredient_id;
	public int[] ingredient_number;
	
	/**スポット抽選時間の短縮値*/
	public int[] spot3_shortening;

	public int item_ratio;
	
	public int adv2_time_limit;
	public int adv2_select_amount;
	public int adv2_cost_min;
	public int adv2_cost_max;
	
	
	public int hide_flag;

	public String description_ja;
	public String description_en;
	public String description_zh_tw;
	public String description_th;
	
	public String unlock_text_ja;
	public String unlock_text_en;
	public String unlock_text_zh_tw;
	public String unlock_text_th;

	/**
	 * Codes compared with item_type. ItemHolder.findMakeableItemsByLevel uses CROP, FOOD and
	 * OHTERS, and findByUnlockedLevel uses CROP.
	 */
	public static class ItemType {
		public static final int CROP = 1;
		public static final int FOOD = 2;
		public static final int OHTERS = 3;
		public static final int EXPANSION = 5;
		public static final int DINNER = 6;
		public static final int EGG = 7;
		public static final int GOLDEN_EGG = 8;
		public static final int MATERIAL = 9;
		public static final int ISLAND_EXPANSION = 11;
		public static final int SP_TICKET = 12;
		public static final int SQUARE_TRADE_TICKET = 13;

	}
	/**
	 * Only JA, ZH_TW and TH have their own branch. Every other value, including null, returns
	 * name_en, so English is the fallback.
	 */
	public String getName(Lang lang) {
		if (lang == Lang.JA) {
			return name_ja;
		} else if (lang == Lang.ZH_TW) {
			return name_zh_tw;
		} else if (lang == Lang.TH) {
			return name_th;
		} else {
			return name_en;
		}
	}
	/**
	 * Same language rule as getName: an unmatched or null lang yields description_en.
	 */
	public String getDescription(Lang lang) {
		if (lang == Lang.JA) {
			return description_ja;
		} else if (lang == Lang.ZH_TW) {
			return description_zh_tw;
		} else if (lang == Lang.TH) {
			return description_th;
		} else {
			return description_en;
		}
	}
	
	/**
	 * Only a hide_flag of exactly 1 counts as hidden; 0 or any other value, such as 2, is treated
	 * as visible.
	 */
	public boolean isHiddenItem(){
		return hide_flag == 1;
	}
	
	/**
	 * Same fallback rule as getName, returning unlock_text_en for any language without its own
	 * branch.
	 */
	@JsonIgnoreProperties
	public String getUnlockText(Lang lang) {
		if (lang == Lang.JA) {
			return unlock_text_ja;
		} else if (lang == Lang.ZH_TW) {
			return unlock_text_zh_tw;
		} else if (lang == Lang.TH) {
			return unlock_text_th;
		} else {
			return unlock_text_en;
		}
	}
	@Override
	public int compareTo(Item item) {
		// Sorts ascending by id by subtraction; for example, ids 5 and 9 give -4, so 5 sorts
		// first.
		return id - item.id;
	}

	@Override
	public String toString() {
		// Debug text with the numeric fields, names, unlock texts and arrays; descriptions,
		// item_icon and hide_flag are not printed.
		return "Item{" +
				"id=" + id +
				", orders=" + orders +
				", item_type=" + item_type +
				", unlocked_lv=" + unlocked_lv +
				", function_id=" + function_id +
				", name_ja='" + name_ja + '\'' +
				", name_en='" + name_en + '\'' +
				", name_zh_tw='" + name_zh_tw + '\'' +
				", name_th='" + name_th + '\'' +
				", unlock_text_ja='" + unlock_text_ja + '\'' +
				", unlock_text_en='" + unlock_text_en + '\'' +
				", unlock_text_zh_tw='" + unlock_text_zh_tw + '\'' +
				", unlock_text_th='" + unlock_text_th + '\'' +
				", required_sec=" + required_sec +
				", price_shell=" + price_shell +
				", expansion_ruby=" + expansion_ruby +
				", base_value=" + base_value +
				", reward_xp=" + reward_xp +
				", ingredient_id=" + Arrays.toString(ingredient_id) +
				", ingredient_number=" + Arrays.toString(ingredient_number) +
				", adv2_time_limit=" + adv2_time_limit +
				", adv2_select_amount=" + adv2_select_amount +
				", adv2_cost_min=" + adv2_cost_min +
				", adv2_cost_max=" + adv2_cost_max +
				", item_ratio=" + item_ratio +
				", spot3_shortening=" + Arrays.toString(spot3_shortening) +
				'}';
	}
}
