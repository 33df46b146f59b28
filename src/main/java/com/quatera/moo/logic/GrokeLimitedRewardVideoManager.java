/*
 * Counts and caps the rewarded-video plays allowed for one placement during the current event
 * boss, and runs the playback flow. The play count, last event id and last boss appearance id are
 * stored per dataKey in the user data map. The count reads as zero whenever the current event id
 * or the player's boss appearance id differs from the stored ones, and the next increasePlayCount
 * rewrites both ids and sets the count to 1. playVideo logs a START history and sends save data
 * first, then plays the ad after a short delay; every ad callback leads to one finish handler that
 * reports success or failure to the caller on the game thread.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.GrokeLimitedRewardVideoData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.ad.RewardedVideoManager;

/**
 * The single constant reads ev2_reward_video_max once, when the enum is initialized, so later
 * changes to the setting do not change limit.
 */
public enum GrokeLimitedRewardVideoManager implements ICountLimitedRewardVideoManager {
	GROKE_EVENT_HELP(Constants.VideoHistoryConstants.Placement.GROKE_EVENT_HELP, SettingHolder.INSTANCE.getSetting().ev2_reward_video_max, Constants.GrokeLimitedRewardVideoKey.GROKE_EVENT_HELP_KEY);

	final Constants.VideoHistoryConstants.Placement placement;
	final int limit;
	/**
	 * Key into groke_limited_reward_video_datas; every getter and setter below reads or writes
	 * only the record under this key.
	 */
	final Integer dataKey;

	GrokeLimitedRewardVideoManager(Constants.VideoHistoryConstants.Placement placement, int limit, Integer dataKey) {
		this.placement = placement;
		this.limit = limit;
		this.dataKey = dataKey;
	}

	/**
	 * Getters return a default when no record exists and never create one, so reading alone adds
	 * no entry to the map.
	 */
	private int getPlayCounts(GameData gameData) {
		GrokeLimitedRewardVideoData data = gameData.userData.groke_limited_reward_video_datas.get(dataKey);
		if (data == null) {
			return 0;
		}
		return data.play_count;
	}

	/**
	 * Setters create the record first, so the get(dataKey) on the next line cannot return null.
	 */
	private void setPlayCounts(GameData gameData, int count) {
		createDataIfStillNull(gameData);
		gameData.userData.groke_limited_reward_video_datas.get(dataKey).play_count = count;
	}

	private long getLastAppearanceId(GameData gameData) {
		GrokeLimitedRewardVideoData data = gameData.userData.groke_limited_reward_video_datas.get(dataKey);
		if (data == null) {
			return 0;
		}
		return data.appearance_id;
	}

	private void setLastAppearanceId(GameData gameData, long id) {
		createDataIfStillNull(gameData);
		gameData.userData.groke_limited_reward_video_datas.get(dataKey).appearance_id = id;
	}

	private String getLastGrokeEventId(GameData gameData) {
		GrokeLimitedRewardVideoData data = gameData.userData.groke_limited_reward_video_datas.get(dataKey);
		if (data == null) {
			return "";
		}
		return data.groke_event_id;
	}

	private void setLastGrokeEventId(GameData gameData, String id) {
		createDataIfStillNull(gameData);
		gameData.userData.groke_limited_reward_video_datas.get(dataKey).groke_event_id = id;
	}

	private void createDataIfStillNull(GameData gameData) {
		if (gameData.userData.groke_limited_reward_video_datas.get(dataKey) == null) {
			gameData.userData.groke_limited_reward_video_datas.put(dataKey, new GrokeLimitedRewardVideoData());
		}
	}

	/**
	 * The result is clamped at zero, e.g. limit 3 with 1 used gives 2, while 5 used gives -2,
	 * which becomes 0.
	 */
	public int getRemainingPlayableCounts(GameData gameData) {
		int used = getCurrentPlayCounts(gameData);
		int remain = this.limit - used;
		remain = Math.max(0, remain);
		return remain;
	}

	public int getRemainingPlayableCounts(RootStage rootStage) {
		return getRemainingPlayableCounts(rootStage.gameData);
	}

	/**
	 * A stale record counts as 0 without being rewritten; the stored count stays as it is until
	 * increasePlayCount resets it.
	 */
	public int getCurrentPlayCounts(GameData gameData) {
		if (this.shouldReload(gameData)) {
			return 0;
		} else {
			return getPlayCounts(gameData);
		}
	}

	/**
	 * Checks run in order: no event means keep the stored count; a different event id means reset;
	 * no boss means keep; a different appearance id means reset.
	 */
	private boolean shouldReload(GameData gameData) {
		GrokeEventRes grokeEventRes = GrokeEventDataManager.getGrokeEvent(gameData);
		if (grokeEventRes == null) {
			return false;
		}

		if (!grokeEventRes.id.equals(getLastGrokeEventId(gameData))) {
			return true;
		}

		Cargo myBoss = GrokeEventDataManager.getMyBoss(gameData);
		if (myBoss == null) {
			return false;
		}
		if (myBoss.appearanceId != getLastAppearanceId(gameData)) {
			return true;
		}

		return false;
	}

	public void increasePlayCount(GameData gameData, Constants.VideoHistoryConstants.MediaType mediaType) {
		// shouldReload is true only when getGrokeEvent returned non-null, so grokeEventRes.id is
		// safe to read below; the appearance id is stored only if a boss exists, and the count
		// starts at 1 because this call is the first play.
		if (shouldReload(gameData)) {
			GrokeEventRes grokeEventRes = GrokeEventDataManager.getGrokeEvent(gameData);
			Cargo myBoss = GrokeEventDataManager.getMyBoss(gameData);
			if (myBoss != null) {
				setLastAppearanceId(gameData, myBoss.appearanceId);
			}
			setLastGrokeEventId(gameData, grokeEventRes.id);
			setPlayCounts(gameData, 1);
			issueVideoWatchHistory(gameData, mediaType, Constants.VideoHistoryConstants.EventType.FINISH);
			return;
		}

		// Going over the limit is only logged; the higher count is still stored and the FINISH
		// history still issued.
		int after = getPlayCounts(gameData) + 1;
		if (after > this.limit) {
			Logger.debug("警告：動画再生場所" + name() + "で制限されている回数よりも多く動画再生回数が記録されました。" + after + " > " + this.limit);
		}
		setPlayCounts(gameData, after);
		issueVideoWatchHistory(gameData, mediaType, Constants.VideoHistoryConstants.EventType.FINISH);
	}

	private void issueVideoWatchHistory(GameData gameData, Constants.VideoHistoryConstants.MediaType mediaType, Constants.VideoHistoryConstants.EventType eventType) {
		RewardedVideoManager.Logic.issueVideoWatchHistory(gameData, placement, mediaType, eventType);
	}

	/**
	 * Both the ad being ready and plays remaining are required.
	 */
	public boolean isAvailable(RootStage rootStage) {
		boolean isVideoReady = rootStage.environment.getRewardedVideoManager().isAvailable();
		boolean hasPlaysLeft = isAvailable(rootStage.gameData);
		return isVideoReady && hasPlaysLeft;
	}

	/**
	 * Comparing with 0 is enough because getRemainingPlayableCounts never returns a negative
	 * value.
	 */
	boolean isAvailable(GameData gameData) {
		return getRemainingPlayableCounts(gameData) != 0;
	}

	/**
	 * onClientSideSuccess runs when the reward is granted, before the finish step;
	 * didDismissRewardedVideoSuccessfully runs at finish only if a reward arrived;
	 * didFailToLoadRewardedVideo covers an invalid media type, a failed save and a finish without
	 * reward.
	 */
	public interface GrokeLimitedRewardVideoCallback {
		void onClientSideSuccess(Constants.VideoHistoryConstants.MediaType mediaType);

		void didFailToLoadRewardedVideo();

		void didDismissRewardedVideoSuccessfully(Constants.VideoHistoryConstants.MediaType playedMediaType);
	}

	public void playVideo(RootStage rootStage, Actor videoRunner, GrokeLimitedRewardVideoCallback callback) {
		final RewardedVideoManager manager = rootStage.environment.getRewardedVideoManager();
		final Constants.VideoHistoryConstants.MediaType mediaType = manager.getPlayMediaTypeForNow();

		// An invalid media type fails at once, before any START history is issued or the loading
		// layer is shown.
		if (mediaType == Constants.VideoHistoryConstants.MediaType.MEDIA_TYPE_INVALID) {
			callback.didFailToLoadRewardedVideo();
			return;
		}

		issueVideoWatchHistory(rootStage.gameData, mediaType, Constants.VideoHistoryConstants.EventType.START);
		rootStage.loadingLayer.setVisible(true);
		// Save data is sent before playback; both outcomes are moved to the game thread, and a
		// failure hides the loading layer that was just shown.
		rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
			@Override public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override public void run() {
						playVideoInternal(rootStage, videoRunner, callback, manager);
					}
				});
			}

			@Override public void onFailure(int responseCode) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override public void run() {
						rootStage.loadingLayer.setVisible(false);
						Logger.debug("動画再生開始前のセーブデータ送信で失敗");
						callback.didFailToLoadRewardedVideo();
					}
				});
			}
		});
	}

	/**
	 * Held on the enum constant, so it is shared by all plays; it is reset at the start of each
	 * playVideoInternal and lets only the first finish path report.
	 */
	private boolean callRewardFinish = false;

	void playVideoInternal(final RootStage rootStage, Actor videoRunner, final GrokeLimitedRewardVideoCallback callback, final RewardedVideoManager manager) {
		rootStage.bgmManager.pause();
		callRewardFinish = false;
		// The 0.1 second delay runs as a scene2d action, so it fires only while videoRunner is
		// being acted on the stage.
		videoRunner.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				Logger.debug("call setMainUIThreadRunnable " + GrokeLimitedRewardVideoManager.class.getSimpleName());
				rootStage.environment.setMainUIThreadRunnable(new Runnable() {
					@Override public void run() {
						manager.showRewardedVideo(new RewardedVideoManager.RewardedVideoCallback() {
							// Per-playback state lives in this anonymous callback, unlike
							// callRewardFinish, which lives on the enum.
							protected boolean clientSideReceived = false;
							protected Constants.VideoHistoryConstants.MediaType playedMediaType = Constants.VideoHistoryConstants.MediaType.MEDIA_TYPE_INVALID;

							@Override public void onServerSideRewarded(String adNetworkName) {
								Logger.debug("an unexpected process occured when playing video for " + name());
							}

							// The flag and media type are set on the game thread just before
							// onFinish, so finish sees clientSideReceived true when the reward
							// arrives first.
							@Override public void onClientSideRewarded(final String adNetworkName, final Constants.VideoHistoryConstants.MediaType mediaType) {
								rootStage.environment.runGameThread(new Runnable() {
									@Override public void run() {
										Logger.debug("Complete video for " + name() + ",mediaType=" + mediaType);
										clientSideReceived = true;
										playedMediaType = mediaType;
										callback.onClientSideSuccess(mediaType);
										onFinish();
									}
								});
							}

							@Override public void didFailToLoadRewardedVideo() {
								onFinish();
							}

							@Override public void didDismissRewardedVideo() {
								onFinish();
							}

							// Whichever callback arrives first wins; the reported result depends
							// on clientSideReceived at the moment the posted runnable runs, and
							// BGM and the loading layer are restored on both paths.
							private void onFinish() {
								if (callRewardFinish) {
									return;
								}
								callRewardFinish = true;
								rootStage.environment.runGameThread(new Runnable() {
									@Override public void run() {
										Logger.debug("onFinish count limited rewarded video");
										rootStage.loadingLayer.setVisible(false);
										rootStage.bgmManager.resume();
										if (!clientSideReceived) {
											//クライアント側でも報酬発行されなかったらコールバック
											Logger.debug("failed to play count limited rewarded video");
											callback.didFailToLoadRewardedVideo();
										} else {
											Logger.debug("succeeded in playing count limited rewarded video. playedMediaType=" + playedMediaType);
											callback.didDismissRewardedVideoSuccessfully(playedMediaType);
										}
									}
								});
							}
						});
					}
				});
			}
		})));
	}
}
