/*
 * Declares how the game asks a platform for rewarded video ads, and adds static helpers that keep
 * a ten-hour cooldown in the saved game data. Logic stores the last watch time in milliseconds and
 * derives the remaining wait from it. It also builds watch-history records and passes them to
 * SaveDataManager. The callback interface reports dismissal, load failure and client-side or
 * server-side rewards back to whoever started the video.
 */
package com.quatera.moo.framework.ad;

import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.VideoWatchHistory;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.DatetimeUtils;

import java.util.concurrent.TimeUnit;

public interface RewardedVideoManager {
	boolean isAvailable();
	void showRewardedVideo(RewardedVideoCallback rewardedVideoCallback);

	boolean isAvailableOnTheMain();
	Constants.VideoHistoryConstants.MediaType getPlayMediaTypeForNow();

	/**
	 * Cooldown between rewarded videos: 10 hours, which is 36,000,000 ms.
	 */
	long INTERVAL = TimeUnit.HOURS.toMillis(10);

	class Logic {
		public static long getLastWatchRewardedVideo(GameData gameData) {
			return gameData.userData.last_watch_rewarded_video;
		}

		public static void updateLastWatchRewardedVideo(GameData gameData) {
			gameData.userData.last_watch_rewarded_video = System.currentTimeMillis();
			// Marks the save data as modified so the new timestamp gets persisted.
			gameData.sessionData.isModifySaveData = true;
		}

		public static long getRestTime(GameData gameData) {
			// Measures the wait to the last watch plus INTERVAL; a last watch at T ms gives the
			// rest time until T + 36,000,000 ms.
			return DatetimeUtils.getRestTime(getLastWatchRewardedVideo(gameData) + INTERVAL);
		}

		public static void issueVideoWatchHistory(GameData gameData, Constants.VideoHistoryConstants.Placement watchType, Constants.VideoHistoryConstants.MediaType mediaType, Constants.VideoHistoryConstants.EventType eventType) {
			VideoWatchHistory history = new VideoWatchHistory();
			history.watchType = watchType.placementId;
			history.eventType = eventType.eventTypeId;
			// History timestamps are whole seconds, unlike the millisecond value used for the
			// cooldown.
			history.eventAt = System.currentTimeMillis() / 1000L;
			history.media = mediaType.mediaTypeId;
			history.level = gameData.coreData.lv;
			SaveDataManager.addVideoWatchHistory(gameData, history);
		}
	}

	interface RewardedVideoCallback {

		void didDismissRewardedVideo();

		void didFailToLoadRewardedVideo();

		void onClientSideRewarded(String adNetworkName, Constants.VideoHistoryConstants.MediaType mediaType);

		void onServerSideRewarded(String adNetworkName);
	}
}
