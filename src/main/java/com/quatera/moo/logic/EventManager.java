/*
 * Holds the current limited-time event: it reads the event fetched from the server
 * (sessionData.eventData) and the player's saved progress in it (userData.event_data). fetch posts
 * a request and, on the game thread, swaps in the response and resets saved progress when the
 * event id changed. download then pulls the banner image into session memory. The checks
 * (isEventEnabled, the party target checks, goal checks) compare level, tutorial state and the end
 * time against that data. Any method that changes saved progress also sets
 * sessionData.isModifySaveData, so the save is marked dirty.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.OnMemoryDownloader;
import com.quatera.moo.api.event.Event;
import com.quatera.moo.api.event.model.EventReq;
import com.quatera.moo.api.event.model.EventRes;
import com.quatera.moo.api.event.model.Goal;
import com.quatera.moo.entity.EventData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;

import java.util.concurrent.TimeUnit;

public class EventManager {
	/**
	 * Maps the numeric server type to an enum. Any value other than 1 to 4 (including 0) falls
	 * through to TRAVEL_SHELL.
	 */
	public static EventType getCurrentEventType(GameData gameData) {
		switch (gameData.sessionData.eventData.type) {
			case 1:
				return EventType.TRAVEL_RUBY;
			case 2:
				return EventType.TRAVEL_HEART;
			case 3:
				return EventType.PARTY_HEART;
			case 4:
				return EventType.PARTY_SHELL;
		}

		return EventType.TRAVEL_SHELL;
	}

	public static boolean isHeartEvent(GameData gameData) {
		switch (getCurrentEventType(gameData)) {
			case PARTY_HEART:
			case TRAVEL_HEART:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Requires an enabled PARTY_HEART event and a finished first tutorial. The TUTORIAL2 story
	 * must also be complete or never started, since a null progress passes. characterIds is a
	 * comma list compared as exact strings, e.g. "3,12" matches chara 12, but " 12" with a space
	 * would not.
	 */
	public static boolean isPartyHeartUpTarget(GameData gameData, final Chara targetChara, long currentTimeMillis) {
		if (!isEventEnabled(gameData, currentTimeMillis)) return false;

		if (getCurrentEventType(gameData) != EventType.PARTY_HEART) {
			return false;
		}
		if (gameData.coreData.tutorial_progress < 100) {
			return false;
		}
		Integer storyProgress = gameData.userData.storyProgress.get(FarmScene.TUTORIAL2_STORY_ID);
		if (storyProgress != null && storyProgress < 100) {
			return false;
		}

		String[] ids = gameData.sessionData.eventData.characterIds.split(",");
		String targetId = Integer.toString(targetChara.id);
		for (String id : ids) {
			if (targetId.equals(id)) return true;
		}
		return false;
	}

	/**
	 * Uses the same gates as isPartyHeartUpTarget, minus the character check, for PARTY_SHELL
	 * events.
	 */
	public static boolean isPartyShellUpEvent(GameData gameData, long currentTimeMillis) {
		if (!isEventEnabled(gameData, currentTimeMillis)) { return false; }
		if (getCurrentEventType(gameData) != EventType.PARTY_SHELL) { return false; }
		if (gameData.coreData.tutorial_progress < 100) { return false; }
		Integer storyProgress = gameData.userData.storyProgress.get(FarmScene.TUTORIAL2_STORY_ID);
		if (storyProgress != null && storyProgress < 100) { return false; }
		return true;
	}

	public static void incrementEventProgress(final GameData gameData, int value) {
		gameData.userData.event_data.progress += value;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void updateCompletedGoal(final GameData gameData, final Goal goal) {
		gameData.userData.event_data.completed_goal = goal.goal;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Returns goals above the last completed goal and no higher than saved progress plus the new
	 * delta. E.g. completed 100, saved 80, delta 50 gives next 130; goals 100, 120 and 150 yield
	 * only 120. A null goal list gives an empty array.
	 */
	public static Array<Goal> getAchievedGoals(GameData gameData, final int progress) {
		Goal[] goalList = gameData.sessionData.eventData.goalList;
		if (goalList == null) {
			return new Array<>(false, 0, Goal.class);
		}
		// The array is ordered, so goals keep the server's list order.
		Array<Goal> newlyAchievedGoals = new Array<>(true, goalList.length, Goal.class);
		int completedGoal = gameData.userData.event_data.completed_goal;
		int nextProgress = getNextProgress(gameData, progress);
		for (Goal goal : goalList) {
			if (completedGoal < goal.goal && goal.goal <= nextProgress) {
				newlyAchievedGoals.add(goal);
			}
		}
		return newlyAchievedGoals;
	}

	public static int getNextProgress(GameData gameData, final int progress) {
		return gameData.userData.event_data.progress + progress;
	}

	/**
	 * The null id check has to come before anything else that reads the id. An empty id is
	 * rejected only after the level and end time checks.
	 */
	public static boolean isEventEnabled(GameData gameData, long currentTimeMillis) {
		if (gameData.sessionData.eventData.id == null) return false;
		if (gameData.coreData.lv < getEventUnlockLv()) return false;
		if (isEventOver(gameData, currentTimeMillis)) return false;
		if (gameData.sessionData.eventData.id.length() <= 0) return false;
		return true;
	}

	/**
	 * endDate is in seconds and is turned into milliseconds. E.g. endDate 1000 gives 1,000,000 ms,
	 * and the event counts as over from 1,060,000 ms onward.
	 */
	private static boolean isEventOver(GameData gameData, long currentTimeMillis) {
		long msec = 1000;
		long endDate = TimeUnit.SECONDS.toMillis(gameData.sessionData.eventData.endDate);
		// 終了日時の1分後以降を終了扱いにする
		if ((endDate + msec * 60) <= currentTimeMillis) return true;
		return false;
	}

	/**
	 * On success the response handling moves to the game thread, then the caller's onSuccess runs
	 * after the new data is stored. onFailure is run directly in whatever thread the request
	 * reports failure on.
	 */
	public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
		EventReq req = new EventReq();
		req.code = rootStage.gameData.coreData.code;
		req.uuid = rootStage.gameData.localSaveData.uuid;
		req.targetType = rootStage.environment.getOS();
		req.clientVersion = rootStage.environment.getAppVersion();
		Event event = new Event("https://app.example/c/event/event", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final EventRes response) {
				super.onSuccess(response);
				rootStage.environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						rootStage.gameData.sessionData.eventData = response;
						// This must run after eventData is replaced so that later reads see the
						// new event together with any reset progress.
						initUserEventData(rootStage.gameData, response);
						onSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(int errorCode, byte[] errorResponse) {
				onFailure.run();
			}
		};
		rootStage.connectionManager.post(event);
	}

	/**
	 * Skips the download when a banner is already held, when there is no event id, or when the URL
	 * fails HttpUtil.isValidUrl. The bytes are stored in memory only.
	 */
	public static void download(final RootStage rootStage) {
		if (rootStage.gameData.sessionData.eventImage != null) {
			Logger.debug("Event banner is already downloaded.");
			return;
		}
		final EventRes eventData = rootStage.gameData.sessionData.eventData;
		if (eventData.id == null || eventData.id.isEmpty()) {
			Logger.debug("EventData is empty. Skip download event banner.");
			return;
		}
		final String url = eventData.getImgUrl(rootStage.gameData.sessionData.lang);
		if (!HttpUtil.isValidUrl(url)) {
			Logger.debug("urlが正しくないのでイベント画像ダウンロードしない");
			return;
		}
		OnMemoryDownloader task = new OnMemoryDownloader(url) {

			@Override
			public void onSuccess(final byte[] data) {
				if (data != null && data.length != 0) {
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("画像ダウンロード 成功");
							rootStage.gameData.sessionData.eventImage = data;
						}
					});
				} else {
					// A null or empty body is sent to the failure path with code -1001, so it only
					// gets logged.
					onFailure(-1001, null);
				}
			}

			@Override
			public void onFailure(final int errorCode, final byte[] errorResponse) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug(String.format("Failed to download event image %d %s",errorCode, url));
					}
				});
			}

		};
		rootStage.connectionManager.post(task);
	}

	/**
	 * A null id, or the same id as saved, keeps existing progress. A new id replaces the saved
	 * event data with a fresh EventData and drops the cached banner, so the next download fetches
	 * the new image.
	 */
	private static void initUserEventData(final GameData gameData, final EventRes response) {
		if (response.id == null || response.id.equals(gameData.userData.event_data.id)) {
			return;
		}
		Logger.debug("New event");
		gameData.userData.event_data = new EventData();
		gameData.userData.event_data.id = response.id;
		gameData.sessionData.eventImage = null;
	}

	/**
	 * Scales base by scaleFactor, then divides by 100 and rounds any positive remainder up. E.g.
	 * base 7 with scaleFactor 150 gives 1050, which is 10 remainder 50, so 11. A negative product
	 * has a non-positive remainder and is truncated toward zero.
	 */
	public static int getEventReward(GameData gameData, int base) {
		base *= gameData.sessionData.eventData.scaleFactor;
		int result = base / 100;
		if (base % 100 > 0) {
			result++;
		}
		return result;
	}

	public static boolean isEventDisplayed(GameData gameData) {
		return gameData.userData.event_data.isDisplayed;
	}

	public static void setEventDisplayed(GameData gameData) {
		gameData.userData.event_data.isDisplayed = true;
		gameData.sessionData.isModifySaveData = true;
	}

	private static int getEventUnlockLv() {
		return SettingHolder.INSTANCE.getSetting().event_unlock_lv;
	}

	/**
	 * True only when the level equals the unlock level exactly and the event is enabled, so it
	 * fires on the level that unlocks events and not on later ones.
	 */
	public static boolean checkLvUp(GameData gameData, long currentTimeMillis) {
		if (gameData.coreData.lv != EventManager.getEventUnlockLv()) {
			return false;
		}
		if (!EventManager.isEventEnabled(gameData, currentTimeMillis)) {
			return false;
		}
		return true;
	}

	public static boolean canAchieveGoal(GameData gameData, final int progress) {
		Array<Goal> achievedGoals = EventManager.getAchievedGoals(gameData, progress);
		return achievedGoals.size > 0;
	}

	public static interface PartyPoint {
		int NONE = 0;
		int SINGLE = 25;
		int DOUBLE = 50;
		int TRIPLE = 75;
	}

	public interface EventCallback {
		void onFinish();
	}

	/**
	 * The first constant is the fallback in getCurrentEventType.
	 */
	public enum EventType {
		TRAVEL_SHELL,
		TRAVEL_RUBY,
		TRAVEL_HEART,
		PARTY_HEART,
		PARTY_SHELL,
	}
}
