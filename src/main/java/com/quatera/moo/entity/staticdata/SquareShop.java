/*
 * Catalogue row for square items with text in four language columns; each getter picks one by Lang
 * and falls back to English for any other value, null included. bg_only_type uses the same land
 * codes 0 to 3 as Shop, and the sold-target checks combine sell_flag with currency_type.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SquareShop implements Comparable<SquareShop> {
	public int id;
	public int series_id;
	public String name_ja;
	public String name_zh_tw;
	public String name_th;
	public String name_en;
	public int currency_type;
	public int price;
	public int rare;
	public String popup_text_ja;
	public String popup_text_zh_tw;
	public String popup_text_th;
	public String popup_text_en;
	public int bg_only_type;
	public int sell_flag;
	public int orders;

	public String getName(Lang lang) {
		return	lang == Lang.JA ? name_ja :
				lang == Lang.ZH_TW ? name_zh_tw :
				lang == Lang.TH ? name_th :
				name_en;
	}

	public String getPopupText(Lang lang) {
		return	lang == Lang.JA ? popup_text_ja :
				lang == Lang.ZH_TW ? popup_text_zh_tw :
				lang == Lang.TH ? popup_text_th :
				popup_text_en;
	}

	@Override
	public int compareTo(SquareShop o) {
		return id - o.id;
	}

	@Override
	public String toString() {
		return "SquareShop{" +
				"id=" + id +
				'}';
	}

	/**
	 * 0 means no land limit, while 1, 2 and 3 limit the item to snow, normal or autumn land; any
	 * other value makes all four checks false.
	 */
	public boolean isForAllLand() {
		return bg_only_type == 0;
	}

	public boolean isForOnlySnowLand() {
		return bg_only_type == 1;
	}

	public boolean isForOnlyNormalLand() {
		return bg_only_type == 2;
	}

	public boolean isForOnlyAutumnLand() {
		return bg_only_type == 3;
	}

	/**
	 * True only when sell_flag is 1 and currency_type is 2, the value Shop.CurrencyType names
	 * SHELL; isSoldTargetByRuby checks for 1, which is RUBY.
	 */
	public boolean isSoldTargetByShell() {
		return sell_flag == 1 && currency_type == 2;
	}

	public boolean isSoldTargetByRuby() {
		return sell_flag == 1 && currency_type == 1;
	}
}
