/*
 * Wraps the current limited event for one result screen. Construction fixes the points earned,
 * derives a Status from them, and asks EventManager which goals those points reach. progress()
 * fires the callback and, when the status is REWARD, turns each reached goal into a local info
 * entry carrying its reward and marks that goal completed. The other methods read event and
 * progress data from GameData, map goal reward codes to names, atlas files, region names and
 * InfoData reward types, and format the time left until the event ends.
 */
package com.quatera.moo.scene.event.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.event.model.Goal;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.InfoManager;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class EventModel {

	/**
	 * Reward codes as stored in Goal.rewardType; each switch below handles them, and any other
	 * code yields an empty string or -1.
	 */
	public static final int REWARD_TYPE_RUBY = 0;
	public static final int REWARD_TYPE_SHELL = 1;
	public static final int REWARD_TYPE_DECO = 2;
	public static final int REWARD_TYPE_ITEM_EX = 3;
	public static final int REWARD_TYPE_ITEM_PARTY = 4;
	public static final int REWARD_TYPE_ROULETTE_TICKET = 5;
	public static final int REWARD_TYPE_ITEM_MATERIAL = 6;
	public static final int REWARD_TYPE_ICON = 7;
	public static final int REWARD_TYPE_ITEM_CHANGE_BG = 8;
	public static final int REWARD_TYPE_ITEM_ITEM_ISLAND_EX = 9;
	public static final int REWARD_TYPE_SQUARE_TRADE_TICKET = 10;

	private final GameData gameData;
	private final EventManager.EventCallback callback;
	/**
	 * Points earned in the session being reported; zero gives Status.NONE.
	 */
	public final int point;
	public final Status status;
	/**
	 * Filled once at construction from EventManager and never refreshed, so receive works on this
	 * snapshot.
	 */
	public final Array<Goal> achievedGoals;

	public EventModel(final GameData gameData, final EventManager.EventCallback callback, final int point) {
		this.gameData = gameData;
		this.callback = callback;
		this.point = point;
		// getStatus reads gameData and point, so both must be assigned before this call.
		this.status = getStatus();

		this.achievedGoals = EventManager.getAchievedGoals(gameData, point);
	}

	public enum Status {
		NONE,
		ONLY_PROGRESS,
		REWARD
	}

	/**
	 * Heart events return NONE before points are looked at, even when points were earned;
	 * otherwise zero points give NONE, and REWARD only when EventManager reports a reachable goal.
	 */
	private Status getStatus() {
		if(isHeartEvent()) return Status.NONE;
		if(point == 0) return Status.NONE;
		if(EventManager.canAchieveGoal(gameData, point)) return Status.REWARD;
		return Status.ONLY_PROGRESS;
	}

	/**
	 * The callback fires for every status, including NONE, and before any reward is delivered.
	 */
	public void progress() {
		callback.onFinish();
		if(status == Status.REWARD) {
			receive();
		}
	}

	private void receive() {
		for(final Goal goal : achievedGoals) {
			final int itemId = getItemId(goal);
			final InfoData infoData = new InfoData();
			infoData.type = 11;
			// The id joins event id and goal threshold, so event "e1" with goal 300 gives
			// "limit_eventId=e1,goalValue=300".
			infoData.id = "limit_eventId=" + getEventId()  + ",goalValue=" + goal.goal;
			infoData.title = LocalizeHolder.INSTANCE.getText("limited_event16");
			// The name is looked up before the reward type is checked, so a goal with an unknown
			// code gets an empty name and is then skipped.
			infoData.note = LocalizeHolder.INSTANCE.getText("limited_event17", getName(goal, itemId, gameData.sessionData.lang));

			infoData.rewardType = toInfoDataRewardType(goal.rewardType);
			// Unknown codes are logged and skipped before updateCompletedGoal, so such a goal is
			// not marked completed here.
			if(infoData.rewardType == -1) {
				Logger.debug("限定イベント：報酬タイプ不明により受け取り失敗goal=" + goal.goal);
				continue;
			}
			if(infoData.rewardType == InfoData.RewardType.SHELL
					|| infoData.rewardType == InfoData.RewardType.RUBY
					|| infoData.rewardType == InfoData.RewardType.XP) {
				// these reward types are stored without an item id
				infoData.rewardId = 0;
			} else {
				infoData.rewardId = itemId;
			}
			infoData.rewardCount = goal.rewardValue;
			// Creation time is stored in whole seconds since the epoch.
			infoData.createDateTime = System.currentTimeMillis() / 1000;
			infoData.limitDateTime = 0;
			InfoManager.addLocalInfoData(gameData, infoData);
			// A goal is marked completed only after its info entry has been added.
			EventManager.updateCompletedGoal(gameData, goal);
		}
	}

	/**
	 * Ruby, shell and roulette ticket use fixed localized labels; the other known codes look up id
	 * in the matching static holder, and unknown codes give an empty string.
	 */
	private static String getName(final Goal goal, final int id, final Lang lang) {
		switch(goal.rewardType) {
		case REWARD_TYPE_RUBY: return LocalizeHolder.INSTANCE.getText("in_ruby");
		case REWARD_TYPE_SHELL: return LocalizeHolder.INSTANCE.getText("in_shell");
		case REWARD_TYPE_DECO: return ShopHolder.INSTANCE.findById(id).getName(lang);
		case REWARD_TYPE_ITEM_EX: //fall
		case REWARD_TYPE_ITEM_PARTY: //fall
		case REWARD_TYPE_ITEM_MATERIAL: //fall
		case REWARD_TYPE_ITEM_CHANGE_BG: //fall
		case REWARD_TYPE_ITEM_ITEM_ISLAND_EX: //fall
		case REWARD_TYPE_SQUARE_TRADE_TICKET:
			return ItemHolder.INSTANCE.findById(id).getName(lang);
		case REWARD_TYPE_ROULETTE_TICKET: return LocalizeHolder.INSTANCE.getText("in_ticket");
		case REWARD_TYPE_ICON: return IconHolder.INSTANCE.findById(id).getName(lang);
		}
		return "";
	}

	/**
	 * Reward item ids are stored as strings; any parse failure, such as "abc" or null, returns 0.
	 */
	public int getItemId(final Goal goal) {
		try {
			return Integer.parseInt(goal.rewardItem);
		} catch(final Exception e) {
			return 0;
		}
	}

	private String getEventId() {
		return gameData.sessionData.eventData.id;
	}

	public String getEventName() {
		return gameData.sessionData.eventData.getTitle(gameData.sessionData.lang);
	}

	public String getEventDescription() {
		return gameData.sessionData.eventData.getDescription(gameData.sessionData.lang);
	}


	/**
	 * Both travel event types share one label; every type other than those and PARTY_SHELL uses
	 * limited_event09.
	 */
	public String getLeftText() {
		switch(EventManager.getCurrentEventType(gameData)) {
		case TRAVEL_SHELL:
		case TRAVEL_RUBY: return LocalizeHolder.INSTANCE.getText("limited_event07", "");
		case PARTY_SHELL: return LocalizeHolder.INSTANCE.getText("limited_event08", "");
		default: return LocalizeHolder.INSTANCE.getText("limited_event09", "");
		}
	}

	/**
	 * Event types other than the two heart types give an empty string.
	 */
	public String getHeartUpEventText() {
		switch(EventManager.getCurrentEventType(gameData)) {
		case TRAVEL_HEART: return LocalizeHolder.INSTANCE.getText("limited_event13", "");
		case PARTY_HEART: return LocalizeHolder.INSTANCE.getText("limited_event14", "");
		default: return "";
		}
	}

	/**
	 * Expects a non-empty goalList; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public Goal getLastGoal() {
		return gameData.sessionData.eventData.goalList[gameData.sessionData.eventData.goalList.length - 1];
	}

	public int getCurrentProgress() {
		return gameData.userData.event_data.progress;
	}

	public int getNextProgress() {
		return EventManager.getNextProgress(gameData, point);
	}

	/**
	 * Character ids are kept as one comma-separated string, so "3,7" gives {"3", "7"}.
	 */
	public String[] getCharaIds() {
		return gameData.sessionData.eventData.characterIds.split(",");
	}

	/**
	 * Compares against stored user progress, not point: with progress 300, goals 100 and 300 are
	 * gray and 500 is black.
	 */
	public Color getGoalTextColor(final Goal goal) {
		if(goal.goal <= getCurrentProgress()) return Color.GRAY;
		return Color.BLACK;
	}

	public float getBubbleAlphaValue(final Goal goal) {
		// Reached goals are drawn at 55% opacity.
		if(goal.goal <= getCurrentProgress()) return 0.55f;
		return 1f;
	}

	/**
	 * Deco, icon and unknown codes have no atlas here and return an empty string.
	 */
	public String getAtlasName(final Goal goal) {
		switch(goal.rewardType) {
		case REWARD_TYPE_RUBY: return "image/common.txt";
		case REWARD_TYPE_SHELL: return "image/common.txt";
		case REWARD_TYPE_DECO: return "";
		case REWARD_TYPE_ROULETTE_TICKET: return "image/common.txt";
		case REWARD_TYPE_ICON: return "";
		case REWARD_TYPE_ITEM_EX: //fall
		case REWARD_TYPE_ITEM_PARTY: //fall
		case REWARD_TYPE_ITEM_MATERIAL: //fall
		case REWARD_TYPE_ITEM_CHANGE_BG: //fall
		case REWARD_TYPE_ITEM_ITEM_ISLAND_EX: //fall
		case REWARD_TYPE_SQUARE_TRADE_TICKET:
			return TextureAtlasConstants.ITEM;
		}
		return "";
	}

	public String getRegionName(final Goal goal) {
		switch(goal.rewardType) {
		case REWARD_TYPE_RUBY: return "common_icon_money2";
		case REWARD_TYPE_SHELL: return "common_icon_money1";
		case REWARD_TYPE_DECO: return "";
		case REWARD_TYPE_ROULETTE_TICKET: return "common_icon_ticket";
		case REWARD_TYPE_ICON: return "";
		case REWARD_TYPE_ITEM_EX: //fall
		case REWARD_TYPE_ITEM_PARTY: //fall
		case REWARD_TYPE_ITEM_MATERIAL: //fall
		case REWARD_TYPE_ITEM_CHANGE_BG: //fall
		case REWARD_TYPE_ITEM_ITEM_ISLAND_EX: //fall
		case REWARD_TYPE_SQUARE_TRADE_TICKET:
			// Item regions are named from the raw rewardItem string, so rewardItem "42" gives
			// "item42".
			return "item" + goal.rewardItem;
		}
		return "";
	}

	/**
	 * Returns -1 for unknown codes, which receive uses as its skip signal.
	 */
	private static int toInfoDataRewardType(final int rewardType) {
		switch(rewardType) {
			case REWARD_TYPE_RUBY:
				return InfoData.RewardType.RUBY;
			case REWARD_TYPE_SHELL:
				return InfoData.RewardType.SHELL;
			case REWARD_TYPE_DECO:
				return InfoData.RewardType.DECO;
			case REWARD_TYPE_ITEM_EX:
				return InfoData.RewardType.EXPANSION;
			case REWARD_TYPE_ITEM_PARTY:
				return InfoData.RewardType.DINNER;
			case REWARD_TYPE_ROULETTE_TICKET:
				return InfoData.RewardType.ROULETTE_TICKET;
			case REWARD_TYPE_ITEM_MATERIAL:
				return InfoData.RewardType.MATERIAL;
			case REWARD_TYPE_ICON:
				return InfoData.RewardType.ICON;
			case REWARD_TYPE_ITEM_CHANGE_BG:
				return InfoData.RewardType.BG_COLOR_CHANGE_ITEM;
			case REWARD_TYPE_ITEM_ITEM_ISLAND_EX:
				return InfoData.RewardType.ISLAND_EXPANSION;
			case REWARD_TYPE_SQUARE_TRADE_TICKET:
				return InfoData.RewardType.SQUARE_TRADE_TICKET;
		}
		return -1;
	}

	public final boolean isHeartEvent() {
		return EventManager.isHeartEvent(gameData);
	}

	/**
	 * Uses the largest unit with a positive count: more than a day left shows the end date,
	 * otherwise whole hours, otherwise whole minutes, otherwise 0 minutes.
	 */
	public String getEventEndDate(final TimeZone timeZone) {
		final long nowTimeMillis = System.currentTimeMillis();

		final long remainingTime = getEventEndMillis() - nowTimeMillis;
		// Integer division truncates, so 47 hours left gives dayVal 1.
		final int dayVal = (int)(remainingTime / 86400000L);
		if(dayVal > 0) {
			final String date = DatetimeUtils.formatDateAsMilliSec("M/d", timeZone, getEventEndMillis() - 1000);
			return LocalizeHolder.INSTANCE.getText("limited_event02", date);
		}
		// dayVal is at most 0 here; 90 minutes left gives val 5400000, hourVal 1 and the hours
		// text.
		final long val = remainingTime - (dayVal * 24 * 3600 * 1000);
		final int hourVal = (int)(val / (60 * 60 * 1000));
		if(hourVal > 0 && hourVal < 24) {
			return LocalizeHolder.INSTANCE.getText("limited_event03", hourVal);
		}
		// With 45 minutes left, hourVal is 0 and minuteVal 45; under a minute, or a time already
		// past such as -5 seconds, reaches the 0-minute text.
		final long val2 = val - (hourVal * 60 * 60 * 1000);
		final int minuteVal = (int)(val2 / (60 * 1000));
		if(minuteVal > 0 && minuteVal < 60) {
			return LocalizeHolder.INSTANCE.getText("limited_event04", minuteVal);
		}
		return LocalizeHolder.INSTANCE.getText("limited_event04", 0);
	}

	/**
	 * endDate is in seconds; one extra minute is added, so the countdown runs 60 seconds past the
	 * stored end.
	 */
	private long getEventEndMillis() {
		return TimeUnit.SECONDS.toMillis(gameData.sessionData.eventData.endDate) + 60 * 1000;
	}
}
