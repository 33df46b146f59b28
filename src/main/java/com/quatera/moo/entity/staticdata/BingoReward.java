/*
 * One bingo reward row: the reward granted when a given number of lines is completed, plus a
 * localized message.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BingoReward implements Comparable<BingoReward> {

	public int id;
	public int complete_line;
	public int reward_type;
	public int reward_code;
	public int reward_value;
	public String message_ja;
	public String message_en;
	public String message_zh_tw;
	public String message_th;

	/**
	 * Languages other than the four listed fall back to the English message.
	 */
	public String getMessage(Lang lang) {
		switch (lang) {
			case JA:
				return message_ja;
			case EN:
				return message_en;
			case ZH_TW:
				return message_zh_tw;
			case TH:
				return message_th;
			default:
				return message_en;
		}
	}

	@Override
	public String toString() {
		return "BingoReward {id=" + id
				+ ", complete_line=" + complete_line
				+ ", reward_type=" + reward_type
				+ ", reward_code=" + reward_code
				+ ", reward_value=" + reward_value
				+ ", message_ja=" + message_ja
				+ ", message_en=" + message_en
				+ ", message_zh_tw=" + message_zh_tw
				+ ", message_th=" + message_th
				+ "}";
	}

	/**
	 * Orders rewards by the number of completed lines they require, ascending.
	 */
	@Override
	public int compareTo(BingoReward o) {
		return complete_line - o.complete_line;
	}
}
