/*
 * Tracks, per ad placement, how many rewarded videos the user has watched on the current
 * Japan-time day, and runs the video flow for that placement. Counts and the last reset time live
 * in the user save data map, under each constant's dataKey. Read paths treat a missing entry or a
 * new day as zero plays without writing anything; increasePlayCount is the call that stamps the
 * new day and stores the count. playVideo uploads the save data first and then hands off to
 * playVideoInternal on the game thread. playVideoInternal shows the video from the main UI thread
 * and reports the outcome through CountLimitedRewardVideoCallback on the game thread.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.constant.Constants.CountLimitedRewardVideoKey;
import com.quatera.moo.constant.Constants.VideoHistoryConstants;
import com.quatera.moo.constant.Constants.VideoHistoryConstants.MediaType;
import com.quatera.moo.constant.Constants.VideoHistoryConstants.Placement;
import com.quatera.moo.entity.CountLimitedRewardVideoData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.ad.RewardedVideoManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 動画再生が回数で制限されている動画再生の管理クラス。
 */
public enum CountLimitedRewardVideoManager implements ICountLimitedRewardVideoManager {
    /**
     * 交易所更新用動画再生
     */
    TICKET_TRADE_UPDATE(
            VideoHistoryConstants.Placement.TICKET_TRADE_UPDATE,
            SettingHolder.INSTANCE.getSetting().reward_video_max_trade,
            CountLimitedRewardVideoKey.TICKET_TRADE_UPDATE_KEY
    ),
    /**
     * ミステリーボックスの本日の抽選上限超過時の動画再生
     */
    MISTERY_BOX_OVER_OPEN_LIMIT(
            VideoHistoryConstants.Placement.MISTERY_BOX_OVER_OPEN_LIMIT,
            SettingHolder.INSTANCE.getSetting().reward_video_max_box,
            CountLimitedRewardVideoKey.MISTERY_BOX_OVER_OPEN_LIMIT_KEY
    ),
    /**
     * 旅行の目的地更新用動画再生
     */
    TRAVEL_RELOAD_DEST(
            VideoHistoryConstants.Placement.TRAVEL_RELOAD_DEST,
            SettingHolder.INSTANCE.getSetting().reward_video_max_trip,
            CountLimitedRewardVideoKey.TRAVEL_RELOAD_DEST_KEY
    ),
    /**
     * ビンゴクエストのリロード用動画再生
     */
    BINGO_QUEST_RELOAD(
            VideoHistoryConstants.Placement.BINGO_QUEST_RELOAD,
            SettingHolder.INSTANCE.getSetting().reward_video_max_bingo,
            CountLimitedRewardVideoKey.BINGO_QUEST_RELOAD
    );

    /**
     * Guard used by onFinish. It lives on the enum constant, not on a single play, so every play
     * of this placement shares it. playVideoInternal resets it to false before each new video so
     * that the finish handling can run again.
     */
    private boolean callRewardFinish = false;

    /**
     * Placement written into every START and FINISH watch-history entry issued by this constant.
     */
    final Placement placement;
    /**
     * 日々の再生上限回数。
     * すべての広告プロバイダーに対する制限となる。
     */
    final int limit;
    /**
     * Key of this placement's entry in the save data's count_limited_reward_video_datas map; each
     * constant has its own key, so the counts stay separate.
     */
    final Integer dataKey;

    /**
     * Each limit is read from SettingHolder once, when the enum constants are built, and kept in a
     * final int; later changes to the setting are not seen by this constant.
     */
    CountLimitedRewardVideoManager(Placement placement, int limit, Integer dataKey) {
        this.placement = placement;
        this.limit = limit;
        this.dataKey = dataKey;
    }

    /**
     * Raw stored count with no day check. A placement that has never been played has no map entry
     * and reads as 0.
     */
    private int getPlayCounts(GameData gameData) {
        CountLimitedRewardVideoData videoData = gameData.userData.count_limited_reward_video_datas.get(dataKey);
        if (videoData == null) {
            return 0;
        }

        return videoData.playCount;
    }

    /**
     * Each setter creates the entry first, because the map holds nothing for a placement until its
     * first write.
     */
    private void setPlayCounts(GameData gameData, int setCount) {
        createDataIfStillNull(gameData);
        gameData.userData.count_limited_reward_video_datas.get(dataKey).playCount = setCount;
    }

    /**
     * A missing entry gives 0, which falls in 1970, so the first play of a placement is treated as
     * a new day.
     */
    private long getLastReloadDate(GameData gameData) {
        CountLimitedRewardVideoData videoData = gameData.userData.count_limited_reward_video_datas.get(dataKey);
        if (videoData == null) {
            return 0;
        }

        return videoData.lastReloadDate;
    }

    private void setLastReloadDate(GameData gameData, long lastReloadDate) {
        createDataIfStillNull(gameData);
        gameData.userData.count_limited_reward_video_datas.get(dataKey).lastReloadDate = lastReloadDate;
    }

    private void setLastReloadVersion(GameData gameData, String lastReloadVersion) {
        createDataIfStillNull(gameData);
        gameData.userData.count_limited_reward_video_datas.get(dataKey).lastReloadVersion = lastReloadVersion;
    }

    private void createDataIfStillNull(GameData gameData) {
        if (gameData.userData.count_limited_reward_video_datas.get(dataKey) == null) {
            gameData.userData.count_limited_reward_video_datas.put(dataKey, new CountLimitedRewardVideoData());
        }
    }

    /**
     * 本日の動画再生可能残数を取得する。
     * 再生回数が上限を超えている場合は0回となる。
     */
    public int getRemainingTodaysPlayableCounts(RootStage rootStage) {
        return getRemainingTodaysPlayableCounts(rootStage.gameData, rootStage.environment.getAppVersion());
    }

    @Override
    public int getRemainingPlayableCounts(RootStage rootStage) {
        return getRemainingTodaysPlayableCounts(rootStage);
    }

    int getRemainingTodaysPlayableCounts(GameData gameData, String appVersion) {
        // Limit minus today's plays, floored at 0. With limit 3 and 5 recorded plays (for example
        // after the setting was lowered), this returns 0 rather than -2.
        return Math.max(0, limit - getTodaysPlayCounts(gameData, appVersion));
    }


    public int getTodaysPlayCounts(RootStage rootStage) {
        return getTodaysPlayCounts(rootStage.gameData, rootStage.environment.getAppVersion());
    }

    int getTodaysPlayCounts(GameData gameData, String appVersion) {
        // On a new day the stored count is stale, so 0 is reported without changing the stored
        // value; the reset happens on the next increasePlayCount.
        if (shouldReload(gameData, appVersion, System.currentTimeMillis())) {
            return 0;
        }

        return getPlayCounts(gameData);
    }

    private boolean shouldReload(GameData gameData, String appVersion, long currentMillis) {
        return hasChangedDateFromLastReloadDate(gameData, currentMillis);
    }

    /**
     * Compares the year first, so a later year counts as a new day even when its day number is
     * smaller. For example, a last reload on day 365 and now on day 1 of the next year returns
     * true at the year check. A current year earlier than the stored one, as with a clock set
     * back, returns false and keeps the stored count.
     */
    private boolean hasChangedDateFromLastReloadDate(GameData gameData, long currentInMillis) {
        Calendar calCurrent = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")); // 日本時間に固定
        calCurrent.setTimeInMillis(currentInMillis);

        Calendar calLastReloadDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")); // 日本時間に固定
        calLastReloadDate.setTimeInMillis(getLastReloadDate(gameData));

        final int currentYear = calCurrent.get(Calendar.YEAR);
        final int lastReloadYear = calLastReloadDate.get(Calendar.YEAR);
        if (currentYear > lastReloadYear) {
            return true;
        }
        if (currentYear < lastReloadYear) {
            return false;
        }

        final int currentDayOfYear = calCurrent.get(Calendar.DAY_OF_YEAR);
        final int lastReloadDayOfYear = calLastReloadDate.get(Calendar.DAY_OF_YEAR);

        // Same year: true only when today's day number is greater, e.g. 101 against 100. An equal
        // or smaller number keeps the stored count.
        return currentDayOfYear > lastReloadDayOfYear;
    }

    /**
     * 動画再生回数のカウントを一回増やす。
     * 日付が変わっていたり動画再生したてで1回目の場合、0回の状態からリセットした上で1回目をカウントする
     */
    public void increasePlayCount(RootStage rootStage, VideoHistoryConstants.MediaType mediaType) {
        increasePlayCount(rootStage.gameData, rootStage.environment.getAppVersion(), mediaType);
    }

    void increasePlayCount(GameData gameData, String appVersion, VideoHistoryConstants.MediaType mediaType) {
        final long currentInMillis = System.currentTimeMillis();
        // On a new day the date and version are stamped and the count restarts at 1 for this play,
        // so later calls on the same day take the increment path below.
        if (shouldReload(gameData, appVersion, currentInMillis)) {
            setLastReloadDate(gameData, currentInMillis);
            setLastReloadVersion(gameData, appVersion);
            setPlayCounts(gameData, 1);
            issueVideoWatchHistory(gameData, mediaType, VideoHistoryConstants.EventType.FINISH);
            return;
        }

        int current = getPlayCounts(gameData);
        int next = current + 1;

        // Going over the limit is only logged. The higher count is still stored, and
        // getRemainingTodaysPlayableCounts clamps the negative remainder to 0.
        if (next > limit) {
            Logger.debug("警告：動画再生場所" + name() + "で制限されている回数よりも多く動画再生回数が記録されました。" + next + " > " + limit);
        }

        setPlayCounts(gameData, next);
        issueVideoWatchHistory(gameData, mediaType, VideoHistoryConstants.EventType.FINISH);
    }

    private void issueVideoWatchHistory(
            GameData gameData,
            VideoHistoryConstants.MediaType mediaType,
            VideoHistoryConstants.EventType eventType) {
        RewardedVideoManager.Logic.issueVideoWatchHistory(gameData, placement, mediaType, eventType);
    }

    /**
     * @return 再生可能なリワード広告が存在し、本日の再生可能残数があればtrue
     */
    @Override
    public boolean isAvailable(RootStage rootStage) {
        // 最大数に到達したが値が上方修正された場合、上方修正された数までの機会が現れるようにする
        return rootStage.environment.getRewardedVideoManager().isAvailable()
                && isAvailable(rootStage.gameData, rootStage.environment.getAppVersion());
    }

    boolean isAvailable(GameData gameData, String appVersion) {
        // Because the remainder is clamped at 0, the != 0 test here is the same as > 0.
        return getRemainingTodaysPlayableCounts(gameData, appVersion) != 0;
    }

    /**
     * Outcomes of playVideo. didFailToLoadRewardedVideo covers three cases: no playable media now,
     * a failed save upload, and a finish without a client-side reward. onClientSideSuccess fires
     * when the reward arrives, and didDismissRewardedVideoSuccessfully fires once the flow ends
     * after a reward.
     */
    public interface CountLimitedRewardVideoCallback {
        void onClientSideSuccess(VideoHistoryConstants.MediaType mediaType);

        void didDismissRewardedVideoSuccessfully(VideoHistoryConstants.MediaType mediaType);

        void didFailToLoadRewardedVideo();
    }

    public void playVideo(
            final RootStage rootStage,
            final Actor videoRunner,
            final CountLimitedRewardVideoCallback callback) {
        final RewardedVideoManager manager = rootStage.environment.getRewardedVideoManager();
        final VideoHistoryConstants.MediaType mediaType = manager.getPlayMediaTypeForNow();
        // MEDIA_TYPE_INVALID means nothing can be played now, so the failure is reported before
        // any history entry is issued or the loading layer is shown.
        if (mediaType == VideoHistoryConstants.MediaType.MEDIA_TYPE_INVALID) {
            callback.didFailToLoadRewardedVideo();
            return;
        }
        issueVideoWatchHistory(rootStage.gameData, mediaType, VideoHistoryConstants.EventType.START);
        rootStage.loadingLayer.setVisible(true);

        // Save data is uploaded before the video starts. Each outcome is posted back to the game
        // thread through runGameThread.
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        playVideoInternal(rootStage, videoRunner, callback, manager);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the loading layer shown above before reporting the failure.
                        rootStage.loadingLayer.setVisible(false);
                        Logger.debug("動画再生開始前のセーブデータ送信で失敗");
                        callback.didFailToLoadRewardedVideo();
                    }
                });
            }
        });
    }

    void playVideoInternal(final RootStage rootStage, final Actor videoRunner, final CountLimitedRewardVideoCallback callback, final RewardedVideoManager manager) {
        // BGM stays paused until onFinish resumes it on the game thread.
        rootStage.bgmManager.pause();

        callRewardFinish = false; // 2回目以降のロードを可能にする

        // 少し遅らせてからメインUIスレッドで動画を表示する
        videoRunner.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                Logger.debug("call setMainUIThreadRunnable CountLimitedRewardVideoManager");
                rootStage.environment.setMainUIThreadRunnable((new Runnable() {

                    @Override
                    public void run() {
                        // The reward handler and the body of onFinish post their work back to the
                        // game thread before touching callback or stage state.
                        manager.showRewardedVideo(new RewardedVideoManager.RewardedVideoCallback() {
                            // Per-play state. The reward handler sets these, and the finish
                            // runnable reads them to choose between success and failure.
                            protected boolean clientSideReceived = false;
                            protected VideoHistoryConstants.MediaType playedMediaType = VideoHistoryConstants.MediaType.MEDIA_TYPE_INVALID;
                            // onFinishが複数回呼ばれても終了処理を一度だけ行うためのフラグ
                            private boolean onFinishInvoked = false;

                            @Override
                            public void onServerSideRewarded(String adNetworkName) {
                                // サーバー側のリワードは想定していない
                                Logger.debug("an unexpected process occured when playing video for " + name());
                            }

                            @Override
                            public void onClientSideRewarded(final String adNetworkName, final MediaType mediaType) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("Complete video for " + name() + ",mediaType=" + mediaType);
                                        // Set before onFinish is called, so that the finish
                                        // runnable reports success with the media type actually
                                        // played.
                                        clientSideReceived = true;
                                        playedMediaType = mediaType;
                                        callback.onClientSideSuccess(mediaType);
                                        rootStage.loadingLayer.setVisible(false);
                                        onFinish();
                                    }
                                });
                            }

                            @Override
                            public void didFailToLoadRewardedVideo() {
                                onFinish();
                            }

                            @Override
                            public void didDismissRewardedVideo() {
                                onFinish();
                            }

                            // Two guards. The enum-wide callRewardFinish drops any finish after
                            // the first one for this placement. onFinishInvoked, checked under
                            // this callback object's lock, drops repeats for this one callback.
                            // After both guards pass, the result is posted to the game thread.
                            private void onFinish() {
                                if (callRewardFinish) {
                                    return;
                                }
                                callRewardFinish = true;

                                rootStage.loadingLayer.setVisible(false);

                                synchronized (this) {
                                    if (onFinishInvoked) {
                                        return;
                                    }

                                    onFinishInvoked = true;
                                }
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("onFinish count limited rewarded video");
                                        rootStage.loadingLayer.setVisible(false);
                                        rootStage.bgmManager.resume();
                                        // A finish without a client-side reward is reported as
                                        // failure, even when the video was dismissed normally.
                                        if (!clientSideReceived) {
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
                }));
            }
        })));
    }
}
