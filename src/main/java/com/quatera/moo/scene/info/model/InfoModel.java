/*
 * Builds display text for one InfoData record in a fixed language. The reward name comes from a
 * static-data holder chosen by reward type and looked up by reward id. The remaining time until
 * the record's limit comes out as a number from getTimeLeft and a localized unit from
 * getTimeLeftUnit. Those two methods use the same thresholds and are meant to be shown together.
 */
package com.quatera.moo.scene.info.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;

public class InfoModel {
	public final InfoData infoData;
	/**
	 * Passed on to the holder lookups in getName; the fixed-key branches and the time-unit texts
	 * don't receive it.
	 */
	private final Lang lang;

	/**
	 * Reads the session language once, so this instance keeps it even if the session language
	 * later changes.
	 */
	public InfoModel(InfoData infoData, RootStage rootStage) {
		this(infoData, rootStage.gameData.sessionData.lang);
	}

	public InfoModel(InfoData infoData, Lang lang) {
		this.infoData = infoData;
		this.lang = lang;
	}

	/**
	 * Types that share a table fall through to one lookup, as with all the item-like rewards
	 * below. An unknown type is logged at debug level and returns null, so callers must expect
	 * null.
	 */
	public static String getName(InfoData infoData, Lang lang) {
		switch(infoData.rewardType) {
		case InfoData.RewardType.XP:
			return LocalizeHolder.INSTANCE.getText("in_xp");
		case InfoData.RewardType.SHELL:
			return LocalizeHolder.INSTANCE.getText("in_shell");
		case InfoData.RewardType.RUBY:
			return LocalizeHolder.INSTANCE.getText("in_ruby");
		case InfoData.RewardType.ITEM:
		case InfoData.RewardType.EXPANSION:
		case InfoData.RewardType.DINNER:
		case InfoData.RewardType.EGG:
		case InfoData.RewardType.GOLD_EGG:
		case InfoData.RewardType.MATERIAL:
		case InfoData.RewardType.BG_COLOR_CHANGE_ITEM:
		case InfoData.RewardType.ISLAND_EXPANSION:
		case InfoData.RewardType.SP_TICKET:
		case InfoData.RewardType.SQUARE_TRADE_TICKET:
			return ItemHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
		case InfoData.RewardType.DECO:
			return ShopHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
		case InfoData.RewardType.ROULETTE_TICKET:
			return LocalizeHolder.INSTANCE.getText("in_ticket");
		// Name and sub-name are joined with no separator; HOME_BG_DECO does the same.
		case InfoData.RewardType.HOME_DECO:
			Home home = HomeHolder.INSTANCE.findById(infoData.rewardId);
			return home.getName(lang) + home.getSubName(lang);
		case InfoData.RewardType.HOME_BG_DECO:
			HomeBg homeBg = HomeBgHolder.INSTANCE.findById(infoData.rewardId);
			return homeBg.getName(lang) + homeBg.getSubName(lang);
		case InfoData.RewardType.SQUARE_DECO:
			return SquareShopHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
		case InfoData.RewardType.ICON:
			return IconHolder.INSTANCE.findById(infoData.rewardId).getName(lang);
		default:
			Logger.debug(String.format("Unexpected coupon reward type[%d] is not defined(rewardType=%d, rewardCount=%d rewardId=%d).",
				infoData.rewardType, infoData.rewardType, infoData.rewardCount, infoData.rewardId));
			return null;
		}
	}

	public String getName() {
		return getName(infoData, lang);
	}

	/**
	 * limitDateTime is in seconds and scaled to milliseconds here; 0 means no limit and gives "".
	 * Otherwise the largest fitting unit is used, e.g. a rest time of 5,400,000 ms (90 minutes)
	 * falls in the hour branch and gives "1".
	 */
	public String getTimeLeft() {
		if(this.infoData.limitDateTime == 0) {
			return "";
		}
		final long diff = DatetimeUtils.getRestTime(this.infoData.limitDateTime * 1000L);
		// Here the quotient is 0, so it is raised to 1; any negative rest time also lands in this
		// branch and shows 1.
		if(diff < (60 * 1000)) {
			long hour = diff / (60 * 1000);
			return String.valueOf(hour < 1 ? 1 : hour);
		} else if(diff < (60 * (60 * 1000))) {
			return String.valueOf(diff / (60 * 1000));
		} else if(diff < (24 * (60 * (60 * 1000)))) {
			return String.valueOf(diff / (60 * (60 * 1000)));
		} else {
			return String.valueOf(diff / (24 * (60 * (60 * 1000))));
		}
	}

	/**
	 * Branches match getTimeLeft one for one; under a minute still uses the minute text, so it
	 * pairs with the "1" shown there.
	 */
	public String getTimeLeftUnit() {
		if(this.infoData.limitDateTime == 0) {
			return "";
		}
		final long diff = DatetimeUtils.getRestTime(this.infoData.limitDateTime * 1000L);
		if(diff < (60 * 1000)) {
			return LocalizeHolder.INSTANCE.getText("w_min");
		} else if(diff < (60 * (60 * 1000))) {
			return LocalizeHolder.INSTANCE.getText("w_min");
		} else if(diff < (24 * (60 * (60 * 1000)))) {
			return LocalizeHolder.INSTANCE.getText("w_hr");
		} else {
			return LocalizeHolder.INSTANCE.getText("w_day");
		}
	}
}
