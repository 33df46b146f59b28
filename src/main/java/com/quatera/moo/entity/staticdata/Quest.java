/*
 * Holds one row of the quest static data, with names and hints in several languages. getName and
 * getHint choose by Lang and fall back to English for any other value, including null. Type maps
 * enum constants to the numeric quest_type codes that QuestHolder matches, and quests sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Quest implements Comparable<Quest> {
	public int id;
	public int orders;
	public int unlocked_lv;
	public String name_ja;
	public String name_en;
	public String name_zh_tw;
	public String name_th;
	
	public String hint_ja;
	public String hint_zh_tw;
	public String hint_en;
	public String hint_th;
	
	public int quest_type;
	public int quest_place;
	public int value_specified;
	public int id_specified;
	
	public int reward_xp;
	public int reward_shell;
	
	public int invisible_flag;
	public int reward_ruby;
	
	public int unlocked_quest_id;
	
	/**
	 * Each constant's value is compared with quest_type; for example, MEET_CHARA matches rows
	 * whose quest_type is 22.
	 */
	public static enum Type {
		MOVE_DECO(2),
		UNLOCK_FUNCTION_DECO(5),
		MEET_CHARA(22),
		SPECIFIC_DECO(28),
		WENT_TO_NYORO_ISLAND(201),

		;

		public final int value;

		private Type(int value) {
			this.value = value;
		}
	}

	@JsonIgnoreProperties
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
	@JsonIgnoreProperties
	public String getHint(Lang lang) {
		if (lang == Lang.JA) {
			return hint_ja;
		} else if (lang == Lang.ZH_TW) {
			return hint_zh_tw;
		} else if (lang == Lang.TH) {
			return hint_th;
		} else {
			return hint_en;
		}
	}
	
	@Override
	public int compareTo(Quest o) {
		return this.id - o.id;
	}
}
