/*
 * Tracks a client's progress through a server-driven ranking event. It derives the event phase
 * from server timestamps and the current time, turns the server's milestone and ranking reward
 * records into display objects, and keeps the player's milestone progress and event points in the
 * saved user data. Game actions feed addMilestoneProgress and addRankingPoint, which only take
 * effect while the phase is EVENT. A completed milestone is granted through clearMilestone, which
 * queues an info reward and advances to the next milestone. The fetch methods post HTTP requests
 * and store rank, points and receive state in session data, and the milestone helpers and
 * RankingEventInfo read sessionData.rankingEvent as filled by fetchRankingEvent.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.RankingBorderRankers;
import com.quatera.moo.api.ranking.RankingEvent;
import com.quatera.moo.api.ranking.RankingRankers;
import com.quatera.moo.api.ranking.RankingReceive;
import com.quatera.moo.api.ranking.RankingUserProgress;
import com.quatera.moo.api.ranking.RankingUserResult;
import com.quatera.moo.api.ranking.model.BorderRanker;
import com.quatera.moo.api.ranking.model.Milestone;
import com.quatera.moo.api.ranking.model.Ranker;
import com.quatera.moo.api.ranking.model.RankingBorderRankersReq;
import com.quatera.moo.api.ranking.model.RankingBorderRankersRes;
import com.quatera.moo.api.ranking.model.RankingEventReq;
import com.quatera.moo.api.ranking.model.RankingEventRes;
import com.quatera.moo.api.ranking.model.RankingRankersReq;
import com.quatera.moo.api.ranking.model.RankingRankersRes;
import com.quatera.moo.api.ranking.model.RankingReceiveReq;
import com.quatera.moo.api.ranking.model.RankingReceiveRes;
import com.quatera.moo.api.ranking.model.RankingReward;
import com.quatera.moo.api.ranking.model.RankingUserRankReq;
import com.quatera.moo.api.ranking.model.RankingUserRankRes;
import com.quatera.moo.api.ranking.model.RankingUserResultRes;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.RankingEventData;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.text.MessageFormat;

/**
 * Holder of static helpers only; mutable state lives in GameData's userData (saved) and
 * sessionData (per session), and save-worthy changes set sessionData.isModifySaveData.
 */
public class RankingEventManager {
    /**
     * Builds a fresh RankingEventInfo from the session's event response on each call and attaches
     * the rank stored by fetchRank, which zeroes it on failure or in phases other than EVENT and
     * RESULT.
     */
    public static RankingEventInfo getRankEventInfo(GameData gameData) {
        RankingEventInfo info = new RankingEventInfo(gameData);
        info.rank = gameData.sessionData.rankingEventRank;
        return info;
    }

    /**
     * Checks run in a fixed order and the first match wins: level below the unlock level, no event
     * id, or before announce give NONE; then INFO until start, EVENT until one minute after end,
     * TOTALING until resultStart (or while it is 0), RESULT until one minute after resultEnd
     * (open-ended if it is 0), NONE afterwards. Example with end at 10,000,000 ms: at 10,030,000
     * the phase is still EVENT, at 10,060,000 it becomes TOTALING.
     */
    public static RankingEventStatus getEventStatus(GameData gameData, long currentTime) {
        RankingEventStatus status = RankingEventStatus.NONE;
        // ランキングイベントが開放されていない場合は無効
        if (gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().event_unlock_lv) {
            return status;
        }
        RankingEventInfo info = getRankEventInfo(gameData);
        // ランキングイベントデータが存在しない場合は無効
        if (info.id == null || info.id.isEmpty()) {
            return status;
        }
        // アナウンス前の場合は無効
        if (currentTime < info.announce) {
            return status;
        }

        // イベント情報
        if (currentTime < info.start) {
            return RankingEventStatus.INFO;
        }
        // イベント期間内(終了後1分の猶予あり)
        if (currentTime < info.end + 60000L) {
            return RankingEventStatus.EVENT;
        }
        // 結果表示開始前は集計中
        if (info.resultStart == 0 || currentTime < info.resultStart) {
            return RankingEventStatus.TOTALING;
        }
        // 結果表示期間外判定
        if (info.resultEnd != 0 && currentTime >= info.resultEnd + 60000L) {
            return status;
        }
        return RankingEventStatus.RESULT;
    }

    /**
     * Converts the session's milestone list into infos in server order, so each info's index
     * equals its position in the returned array; clearMilestone and isChallengingLastMilestone
     * rely on that to find the next and last milestone. A new array is built and every hint
     * formatted on each call, including each call made through findMilestoneById.
     */
    public static RankingEventMilestoneInfo[] getAllMilestone(GameData gameData) {
        RankingEventMilestoneInfo[] infos = new RankingEventMilestoneInfo[gameData.sessionData.rankingEvent.milestones.length];
        int index = 0;
        for (Milestone milestone : gameData.sessionData.rankingEvent.milestones) {
            RankingEventMilestoneInfo info = new RankingEventMilestoneInfo();
            info.id = milestone.id;
            info.index = index;
            info.imageType = milestone.exploreId;
            info.subType = milestone.idSpecified;
            info.targetPoint = milestone.clearValue;
            // The hint is a MessageFormat pattern: most types fill {0} with targetPoint, while
            // FUNC_XP fills {0} with the function name and {1} with targetPoint.
            String hint = milestone.getHintFormat(gameData.sessionData.lang);

            // Type codes 2, 3 and 5 map to TRAVEL, SHELL and FUNC_XP; any other code, known or
            // not, is treated as an event-point milestone.
            switch (milestone.milestoneType) {
                case 2: {
                    info.type = MilestoneType.TRAVEL;
                    info.text = MessageFormat.format(hint, info.targetPoint);
                }
                break;
                case 3: { // 貝拾い回数
                    info.type = MilestoneType.SHELL;
                    info.text = MessageFormat.format(hint, info.targetPoint);
                }
                break;
                case 5: { // 特定機能
                    info.type = MilestoneType.FUNC_XP;
                    // subType holds the function id taken from idSpecified; addMilestoneProgress
                    // compares it with its xpKey argument.
                    info.text = MessageFormat.format(hint, FunctionDecoHolder.INSTANCE.findById(info.subType).getName(gameData.sessionData.lang), info.targetPoint);
                }
                break;
                default:
                    // イベントポイント
                    info.type = MilestoneType.EVENT_POINT;
                    info.text = MessageFormat.format(hint, info.targetPoint);
                    break;
            }
            // 報酬タイプ
            switch (milestone.presentType) {
                case 2: {
                    info.rewardType = RewardType.XP;
                }
                break;
                case 4: {
                    info.rewardType = RewardType.RUBY;
                }
                break;
                case 5:
                case 7:
                case 8:
                case 12:
                case 17:
                case 18:
                case 20: // アイテム扱いとする
                    info.rewardType = RewardType.ITEM;
                    break;
                case 6: {
                    info.rewardType = RewardType.DECO;
                }
                break;
                case 11: {
                    info.rewardType = RewardType.TICKET;
                }
                break;
                case 13: {
                    info.rewardType = RewardType.HOME_DECO;
                }
                break;
                case 14: {
                    info.rewardType = RewardType.HOME_BG;
                }
                break;
                case 15: {
                    info.rewardType = RewardType.SQUARE_DECO;
                }
                break;
                case 16: {
                    info.rewardType = RewardType.ICON;
                }
                break;

                default: {
                    // 未知の場合はシェルにする
                    info.rewardType = RewardType.SHELL;
                }
                break;
            }
            // A non-numeric presentCode leaves rewardSubType at its default 0, and getName and
            // clearMilestone then use id 0 for item-like rewards.
            try {
                info.rewardSubType = Integer.parseInt(milestone.presentCode); // IDがString型
            } catch (NumberFormatException e) {}
            info.rewardCount = milestone.presentValue;
            // イベントポイント
            info.rewardRankingPoint = milestone.eventPoint;
            infos[index++] = info;
        }
        return infos;
    }

    /**
     * Adds score to the saved point total only while the phase is EVENT and marks both the save
     * data and pointChanged as dirty; there is no cap, and a negative score lowers the total.
     */
    public static void addRankingPoint(GameData gameData, long currentTime, int score) {
        RankingEventStatus status = getEventStatus(gameData, currentTime);
        if (status != RankingEventStatus.EVENT) {
            return;
        }
        gameData.sessionData.isModifySaveData = true;
        gameData.userData.ranking_event_data.point += score;
        gameData.userData.ranking_event_data.pointChanged = true;
    }

    /**
     * Linear search over a freshly built milestone array, returning null when the id is absent;
     * clearMilestone, isCompleteMilestone and isChallengingLastMilestone dereference the result,
     * so they require current_milestone to belong to the loaded event.
     */
    public static RankingEventMilestoneInfo findMilestoneById(GameData gameData, int id) {
        for (RankingEventMilestoneInfo info : getAllMilestone(gameData)) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    /**
     * Adds score to the current milestone only when the phase is EVENT, the milestone exists, its
     * type equals type and, for FUNC_XP, its subType equals xpKey. Progress is clamped to
     * targetPoint, then onComplete runs if isCompleteMilestone reports completion; granting the
     * reward and advancing happen only in clearMilestone, not here.
     */
    public static void addMilestoneProgress(GameData gameData, long currentTime, MilestoneType type, int xpKey, int score, Runnable onComplete) {
        // This counter is bumped before the phase check, so it grows on every SHELL call, even
        // outside the event or when the current milestone has another type.
        if (type == MilestoneType.SHELL) { // 貝マイルストーンの確認回数を増やす
            ++gameData.sessionData.rankingEventShellMilestoneCheckCount;
        }
        // イベント状態チェック
        RankingEventStatus status = getEventStatus(gameData, currentTime);
        if (status != RankingEventStatus.EVENT) {
            return;
        }
        // マイルストーンIDから情報を取得できるか
        final RankingEventMilestoneInfo currentMilestoneInfo = findMilestoneById(gameData, gameData.userData.ranking_event_data.current_milestone);
        if (currentMilestoneInfo == null) {
            return;
        }
        if (!currentMilestoneInfo.type.equals(type)) {
            return;
        }
        if (type == MilestoneType.FUNC_XP && currentMilestoneInfo.subType != xpKey) {
            return;
        }
        gameData.sessionData.isModifySaveData = true;
        final int maxScore = findMilestoneById(gameData, gameData.userData.ranking_event_data.current_milestone).targetPoint;
        gameData.userData.ranking_event_data.current_milestone_progress += score;
        // 進行状況が最大スコアを超えないようにする
        if (gameData.userData.ranking_event_data.current_milestone_progress > maxScore) {
            gameData.userData.ranking_event_data.current_milestone_progress = maxScore;
        }
        // 達成判定
        if (isCompleteMilestone(gameData, currentTime) && onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * True only when the saved data belongs to the loaded event id, the phase is EVENT, progress
     * has reached targetPoint and the current milestone is not already recorded as reached.
     */
    public static boolean isCompleteMilestone(GameData gameData, long currentTime) {
        final String milestoneEventId = gameData.userData.ranking_event_data.id;
        final String eventId = gameData.sessionData.rankingEvent.id;
        if (eventId == null || !eventId.equals(milestoneEventId)) {
            return false;
        }
        final RankingEventStatus status = getEventStatus(gameData, currentTime);
        if (status != RankingEventStatus.EVENT) {
            return false;
        }
        final int maxScore = findMilestoneById(gameData, gameData.userData.ranking_event_data.current_milestone).targetPoint;
        // 進捗が目標未満だったら達成していない
        if (gameData.userData.ranking_event_data.current_milestone_progress < maxScore) {
            return false;
        }
        // 達成済みのものと同じだったら達成とみなさない
        return gameData.userData.ranking_event_data.current_milestone != gameData.userData.ranking_event_data.reachedMilestone;
    }

    /**
     * Grants the current milestone: queues a local info entry carrying its reward, adds its
     * ranking points, records it as reached and, unless it is the last, makes the next milestone
     * current with progress 0. The current milestone must exist in the loaded event, since its
     * info is dereferenced directly.
     */
    public static void clearMilestone(GameData gameData) {
        gameData.sessionData.isModifySaveData = true;
        final RankingEventData currentEventData = gameData.userData.ranking_event_data;
        final RankingEventMilestoneInfo currentMilestoneInfo = findMilestoneById(gameData, currentEventData.current_milestone);
        final int milestoneCount = getAllMilestone(gameData).length;
        final int currentMilestoneIndex = currentMilestoneInfo.index;

        // イベント報酬をinfoに追加
        InfoData info = new InfoData();
        info.type = InfoData.Type.RANKING_EVENT;
        // The key combines event id and milestone id, so the reward entry is tied to one milestone
        // of one event.
        info.id = "ranking_eventId=" + currentEventData.id + ",milestoneId=" + currentMilestoneInfo.id;
        info.title = LocalizeHolder.INSTANCE.getText("ranking_event23"); // ランキングイベント報酬
        info.note = LocalizeHolder.INSTANCE.getText("ranking_event24", getName(currentMilestoneInfo, gameData.sessionData.lang));
        info.rewardType = toInfoDataRewardType(currentMilestoneInfo.rewardType);
        // 報酬タイプがシェル・ルビー・XP以外の場合は報酬IDが必要
        if (info.rewardType != InfoData.RewardType.SHELL && info.rewardType != InfoData.RewardType.RUBY && info.rewardType != InfoData.RewardType.XP) {
            info.rewardId = currentMilestoneInfo.rewardSubType;
        } else {
            info.rewardId = 0;
        }
        info.rewardCount = currentMilestoneInfo.rewardCount;
        // createDateTime is stored in seconds, unlike the millisecond times used elsewhere in this
        // class.
        info.createDateTime = System.currentTimeMillis() / 1000;
        info.limitDateTime = 0;
        InfoManager.addLocalInfoData(gameData, info);
        // ランキング用ポイントを加算(イベント進行時のみ)
        addRankingPoint(gameData, System.currentTimeMillis(), currentMilestoneInfo.rewardRankingPoint);
        currentEventData.reachedMilestone = currentMilestoneInfo.id;

        // Example: with 5 milestones, clearing index 4 returns here, so the final milestone stays
        // current with reachedMilestone equal to its id.
        if (currentMilestoneIndex + 1 >= milestoneCount) {
            return; // イベント最終マイルストーン達成
        }
        // Index + 1 is the next milestone because getAllMilestone assigns index in array order.
        final RankingEventMilestoneInfo nextMilestoneInfo = getAllMilestone(gameData)[currentMilestoneIndex + 1];
        currentEventData.current_milestone = nextMilestoneInfo.id;
        currentEventData.current_milestone_progress = 0;
    }

    /**
     * Returns the localized reward name used in the info note: fixed text keys for XP, shell, ruby
     * and ticket, and a holder lookup by rewardSubType for the item-like types.
     */
    private static String getName(RankingEventMilestoneInfo milestoneInfo, Lang lang) {
        switch (milestoneInfo.rewardType) {
            case XP:
                return LocalizeHolder.INSTANCE.getText("in_xp");
            case SHELL:
                return LocalizeHolder.INSTANCE.getText("in_shell");
            case RUBY:
                return LocalizeHolder.INSTANCE.getText("in_ruby");
            case TICKET:
                return LocalizeHolder.INSTANCE.getText("in_ticket");
            case ITEM:
                return ItemHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            case DECO:
                return ShopHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            case HOME_DECO:
                return HomeHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            case HOME_BG:
                return HomeBgHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            case SQUARE_DECO:
                return SquareShopHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            case ICON:
                return IconHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            default:
                return "";
        }
    }

    /**
     * Maps this class's reward kinds onto InfoData constants; TICKET becomes ROULETTE_TICKET and
     * HOME_BG becomes HOME_BG_DECO.
     */
    private static int toInfoDataRewardType(RewardType type) {
        switch (type) {
            case XP:
                return InfoData.RewardType.XP;
            case SHELL:
                return InfoData.RewardType.SHELL;
            case RUBY:
                return InfoData.RewardType.RUBY;
            case TICKET:
                return InfoData.RewardType.ROULETTE_TICKET;
            case ITEM:
                return InfoData.RewardType.ITEM;
            case DECO:
                return InfoData.RewardType.DECO;
            case HOME_DECO:
                return InfoData.RewardType.HOME_DECO;
            case HOME_BG:
                return InfoData.RewardType.HOME_BG_DECO;
            case SQUARE_DECO:
                return InfoData.RewardType.SQUARE_DECO;
            case ICON:
                return InfoData.RewardType.ICON;
            default:
                throw new IllegalArgumentException("the type of ranking event milestone reward id illegal.");
        }
    }

    /**
     * True when the current milestone is last in the list, for example index 4 of 5; it says
     * nothing about whether it was cleared, which isCompleteLastMilestone checks.
     */
    public static boolean isChallengingLastMilestone(GameData gameData) {
        final RankingEventMilestoneInfo currentMilestoneInfo = findMilestoneById(gameData, gameData.userData.ranking_event_data.current_milestone);
        final int milestoneCount = getAllMilestone(gameData).length;
        final int currentMilestoneIndex = currentMilestoneInfo.index;

        return currentMilestoneIndex + 1 >= milestoneCount;
    }

    /**
     * Compares the reached id with the last milestone's id; the milestone list must not be empty,
     * since its last element is read by index.
     */
    public static boolean isCompleteLastMilestone(GameData gameData) {
        final RankingEventData currentEventData = gameData.userData.ranking_event_data;
        final RankingEventMilestoneInfo[] milestoneInfoList = getAllMilestone(gameData);
        final RankingEventMilestoneInfo lastMilestoneInfo = milestoneInfoList[milestoneInfoList.length - 1];

        return currentEventData.reachedMilestone == lastMilestoneInfo.id;
    }

    /**
     * True when the saved position index is at or beyond currentPotision; after initRankingEvent
     * it is -1, so every non-negative position gives false until setEventCharaPosition stores one.
     */
    public static boolean isEventCharaPosition(GameData gameData, int currentPotision) {
        final RankingEventData currentEventData = gameData.userData.ranking_event_data;

        if (currentEventData.moominIndex >= currentPotision) {
            return true;
        }
        return false;
    }

    /**
     * Stores the position and marks the save data dirty, after which isEventCharaPosition answers
     * true for this position and all lower ones.
     */
    public static void setEventCharaPosition(GameData gameData, int currentPosition) {
        final RankingEventData currentEventData = gameData.userData.ranking_event_data;

        currentEventData.moominIndex = currentPosition;
        gameData.sessionData.isModifySaveData = true;
    }

    // イベント報酬受け取り済みかどうか
    public static boolean isReceiveEventReward(GameData gameData) {
        // Session-only flag, set from fetchRank's RESULT response and by a successful
        // receiveEventReward.
        return gameData.sessionData.rankingEventReceived;
    }

    /**
     * Posts a receive request for eventId with the player's code; on success the flag read by
     * isReceiveEventReward is set before the callback runs, on failure only onError is called.
     * Unlike fetchRankingEvent, these callbacks are not routed through Gdx.app.postRunnable.
     */
    public static void receiveEventReward(RootStage rootStage, String eventId, Callback<RankingReceiveRes> callback) {
        final RankingReceiveReq reqData = new RankingReceiveReq();

        reqData.id = eventId;
        reqData.code = rootStage.gameData.coreData.code;

        RankingReceive api = new RankingReceive("https://game-api.example/c/ranking_event/user/receive", reqData, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(RankingReceiveRes responseData) {
                super.onSuccess(responseData);
                rootStage.gameData.sessionData.rankingEventReceived = true;
                callback.onSuccess(responseData);
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                callback.onError();
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Resets the saved event data and returns true when the server reports a new event id; a null
     * or empty id, or the id already saved, returns false and keeps saved progress.
     * sessionData.rankingEvent must already hold at least one milestone, because the first one
     * becomes current.
     */
    public static boolean initRankingEvent(GameData gameData, String receiveEventId) {
        RankingEventData rankingEventData = gameData.userData.ranking_event_data;

        if (receiveEventId == null || receiveEventId.isEmpty()) { // イベントIDが空ならイベントは存在しない
            Logger.debug("RankingEvent Data is NULL");
            return false;
        }

        // EventIdが違う場合だけ初期化する
        if (receiveEventId.equals(rankingEventData.id)) {
            return false;
        }

        Logger.debug("Initialize RankingEvent Data");

        getRankEventInfo(gameData);
        // Read before any field is written, so an empty milestone list throws here and leaves the
        // saved data untouched.
        final RankingEventMilestoneInfo currentMilestoneInfo = getAllMilestone(gameData)[0];

        rankingEventData.id = receiveEventId;
        rankingEventData.point = 0;
        gameData.userData.ranking_event_data.pointChanged = false;
        rankingEventData.reachedMilestone = 0;
        rankingEventData.current_milestone = currentMilestoneInfo.id;
        rankingEventData.current_milestone_progress = 0;
        // -1 marks no position stored yet; see isEventCharaPosition.
        rankingEventData.moominIndex = -1; // 初期値は-1
        // 0 matches the code updateRankingEventStatus writes for NONE.
        rankingEventData.status = 0;

        gameData.sessionData.isModifySaveData = true;

        return true;
    }

    /**
     * Wraps each cached ranker in a RankingRowData; a null cache yields an empty list rather than
     * null.
     */
    public static Array<RankingRowData> getRankingListTop300(GameData gameData) {
        final Array<RankingRowData> rankerDataList = new Array<RankingRowData>();

        if (gameData.sessionData.rankers != null) {
            for (Ranker ranker : gameData.sessionData.rankers) {
                rankerDataList.add(RankingRowData.valueOf(ranker));
            }
        }

        return rankerDataList;
    }

    public static Array<RankingRowData> getRankingListFriend(GameData gameData) {
        final Array<RankingRowData> rankerDataList = new Array<RankingRowData>();

        if (gameData.sessionData.rankersFriend != null) {
            for (Ranker ranker : gameData.sessionData.rankersFriend) {
                rankerDataList.add(RankingRowData.valueOf(ranker));
            }
        }

        return rankerDataList;
    }

    /**
     * Keeps only the first ranker of each run of equal ranks, so ranks 100, 100, 500 produce rows
     * for 100 and 500; only adjacent duplicates are dropped, since prevBorder holds just the last
     * rank seen.
     */
    public static Array<RankingRowData> getRankingListBorder(GameData gameData) {
        final Array<RankingRowData> rankerDataList = new Array<RankingRowData>();

        if (gameData.sessionData.rankersBorder != null) {
            int prevBorder = -1;
            for (BorderRanker border : gameData.sessionData.rankersBorder) {
                final Ranker ranker = border;

                if (prevBorder != ranker.rank) {
                    prevBorder = ranker.rank;
                    rankerDataList.add(RankingRowData.valueOf(ranker));
                }
            }
        }

        return rankerDataList;
    }

    /**
     * Builds the same rows as getRankingListTop300, from the same sessionData.rankers cache.
     */
    public static Array<RankingRowData> getRankingResultData(GameData gameData) {
        final Array<RankingRowData> rankerDataList = new Array<RankingRowData>();

        if (gameData.sessionData.rankers != null) {
            for (Ranker ranker : gameData.sessionData.rankers) {
                rankerDataList.add(RankingRowData.valueOf(ranker));
            }
        }
        return rankerDataList;
    }

    // タイマーに表示する対応報酬データの取得
    public static RankingEventInfo.RankReward getCurrentRankReward(GameData gameData) {
        RankingEventInfo currentInfo = getRankEventInfo(gameData);

        for (RankingEventInfo.RankReward rankReward : currentInfo.rankRewards) {
            if (currentInfo.rank >= rankReward.rank[0] && currentInfo.rank <= rankReward.rank[1]) {
                return rankReward;
            }
        }

        return null;
    }

    // ユーザーデータのランキングイベントのステータス情報を更新する
    public static void updateRankingEventStatus(GameData gameData, RankingEventStatus rankingStatus) {
        final RankingEventData rankingEventData = gameData.userData.ranking_event_data;

        switch (rankingStatus) {
            case INFO:
                rankingEventData.status = 1;
                break;

            case EVENT:
                rankingEventData.status = 2;
                break;

            case TOTALING:
                rankingEventData.status = 3;
                break;

            case RESULT:
                rankingEventData.status = 4;
                break;

            default:
                rankingEventData.status = 0;
                break;
        }

        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Result hook shared by the fetch methods; onSuccess receives the response or a value taken
     * from it, onError carries no detail.
     */
    public interface Callback<T> {
        public void onSuccess(T responseData);

        public void onError();
    }

    /**
     * Requests the current event definition with the player code, app version and OS; on success
     * the response replaces sessionData.rankingEvent, which RankingEventInfo and getAllMilestone
     * read, and then the callback runs.
     */
    public static void fetchRankingEvent(final RootStage rootStage, final Callback<RankingEventRes> callback) {
        final RankingEventReq reqData = new RankingEventReq();

        reqData.code = rootStage.gameData.coreData.code;
        reqData.clientVersion = rootStage.environment.getAppVersion();
        reqData.targetType = rootStage.environment.getOS();

        RankingEvent api = new RankingEvent("https://game-api.example/c/ranking_event/event", reqData, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final RankingEventRes responseData) {
                super.onSuccess(responseData);
                // Both the session write and the callback are posted to the libGDX application
                // thread, so they run there rather than on the thread that delivered the response.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.rankingEvent = responseData;
                        callback.onSuccess(responseData);
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);

    }

    /**
     * Fetches the player's rank for the phase: EVENT asks the progress endpoint and only passes
     * the rank on, while RESULT also stores rank, result points and the received flag in the
     * session. Other phases post nothing, zero the stored rank and call onError at once.
     */
    public static void fetchRank(final RootStage rootStage, String eventId, RankingEventStatus rankingStatus, final Callback<Integer> callback) {
        AbstractHttp api;

        switch (rankingStatus) {
            case EVENT: {
                final RankingUserRankReq reqData = new RankingUserRankReq();

                reqData.id = eventId;
                reqData.code = rootStage.gameData.coreData.code;

                api = new RankingUserProgress("https://game-api.example/c/ranking_event/user/progress", reqData, rootStage.gameData.sessionData) {
                    @Override
                    public void onSuccess(RankingUserRankRes responseData) {
                        super.onSuccess(responseData);
                        callback.onSuccess(responseData.rank);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] body) {
                        super.onFailure(statusCode, body);
                        callback.onError();
                    }
                };
            }
            break;

            case RESULT: {
                final RankingUserRankReq reqData = new RankingUserRankReq();

                reqData.id = eventId;
                reqData.code = rootStage.gameData.coreData.code;

                api = new RankingUserResult("https://game-api.example/c/ranking_event/user/result", reqData, rootStage.gameData.sessionData) {
                    @Override
                    public void onSuccess(RankingUserResultRes responseData) {
                        super.onSuccess(responseData);

                        rootStage.gameData.sessionData.rankingEventRank = responseData.rank;
                        rootStage.gameData.sessionData.rankingEventResultPoint = responseData.point;
                        // 報酬受け取り済みかどうかを格納
                        rootStage.gameData.sessionData.rankingEventReceived = responseData.received;

                        callback.onSuccess(responseData.rank);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] body) {
                        super.onFailure(statusCode, body);

                        // Zeroing rank and points on failure makes getCurrentRankReward return
                        // null rather than a band for an earlier rank.
                        rootStage.gameData.sessionData.rankingEventRank = 0;
                        rootStage.gameData.sessionData.rankingEventResultPoint = 0;
                        callback.onError();
                    }
                };
            }
            break;

            default: {
                rootStage.gameData.sessionData.rankingEventRank = 0;
                callback.onError();
                return;
            }
        }

        rootStage.connectionManager.post(api);
    }

    /**
     * Requests the ranker list from the progress endpoint during EVENT and the results endpoint
     * during RESULT; other phases zero the stored rank, call onError and post nothing.
     */
    public static void fetchRankers(final RootStage stage, String id, RankingEventStatus rankingStatus, final Callback<RankingRankersRes> callback) {
        String url;

        switch (rankingStatus) {
            case EVENT: {
                url = "https://game-api.example/" + "c/ranking_event/all/progress";
                break;
            }
            case RESULT: {
                url = "https://game-api.example/" + "c/ranking_event/all/results";
                break;
            }
            default: {
                stage.gameData.sessionData.rankingEventRank = 0;
                callback.onError();
                return;
            }
        }

        final RankingRankersReq reqData = new RankingRankersReq();
        reqData.code = stage.gameData.coreData.code;
        reqData.id = id;
        // Limit 300 with offset 0 requests only the first page of 300 entries.
        reqData.limit = 300;
        reqData.offset = 0;

        RankingRankers rankers = new RankingRankers(url, reqData, stage.gameData.sessionData) {
            @Override
            public void onSuccess(RankingRankersRes responseData) {
                super.onSuccess(responseData);
                callback.onSuccess(responseData);
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                callback.onError();
            }
        };

        stage.connectionManager.post(rankers);
    }

    /**
     * Requests the friends progress list with the same first page of 300 entries and passes the
     * response to the callback unchanged.
     */
    public static void fetchRankersFriend(final RootStage stage, String id, RankingEventStatus rankingStatus, final Callback<RankingRankersRes> callback) {
        final RankingRankersReq reqData = new RankingRankersReq();
        reqData.code = stage.gameData.coreData.code;
        reqData.id = id;
        reqData.limit = 300;
        reqData.offset = 0;

        RankingRankers rankers = new RankingRankers("https://game-api.example/c/ranking_event/friends/progress", reqData, stage.gameData.sessionData) {
            @Override
            public void onSuccess(RankingRankersRes responseData) {
                super.onSuccess(responseData);
                callback.onSuccess(responseData);
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                callback.onError();
            }
        };

        stage.connectionManager.post(rankers);
    }

    /**
     * Requests the border list, with no limit or offset in the request, and passes the response to
     * the callback unchanged.
     */
    public static void fetchRankersBorder(final RootStage stage, String id, RankingEventStatus rankingStatus, final Callback<RankingBorderRankersRes> callback) {
        final RankingBorderRankersReq reqData = new RankingBorderRankersReq();
        reqData.code = stage.gameData.coreData.code;
        reqData.id = id;

        RankingBorderRankers borderRankers = new RankingBorderRankers("https://game-api.example/c/ranking_event/border/progress", reqData, stage.gameData.sessionData) {
            @Override
            public void onSuccess(RankingBorderRankersRes responseData) {
                super.onSuccess(responseData);
                callback.onSuccess(responseData);
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                callback.onError();
            }
        };

        stage.connectionManager.post(borderRankers);
    }

    /**
     * Phases in time order as returned by getEventStatus; NONE covers locked, missing, not yet
     * announced and finished events.
     */
    public static enum RankingEventStatus {
        NONE,
        INFO,
        EVENT,
        TOTALING,
        RESULT
    }

    /**
     * Snapshot of the event's schedule in milliseconds and its reward bands, built from
     * sessionData.rankingEvent; with a null or empty id all times stay 0 and rankRewards stays
     * null. rank is filled in afterwards by getRankEventInfo.
     */
    public static class RankingEventInfo {
        public int rank;
        public String id;
        public long announce;
        public long start;
        public long end;
        public long resultStart;
        public long resultEnd;
        public RankReward[] rankRewards;

        public RankingEventInfo(GameData gameData) {
            final RankingEventRes res = gameData.sessionData.rankingEvent;
            this.id = res.id;
            if (this.id != null && !this.id.isEmpty()) {
                // The server sends epoch seconds.
                this.announce = res.announceDate * 1000;
                this.start = res.startDate * 1000;
                this.end = res.endDate * 1000;
                this.resultStart = res.resultStartDate * 1000;
                this.resultEnd = res.resultEndDate * 1000;

                // 報酬情報作成
                final Array<RankReward> rankRewardArray = new Array<>(RankReward.class);
                final Array<RankReward.RewardDetail> rewardDetailArray = new Array<>(RankReward.RewardDetail.class);
                // The first row seeds the current band, so rankingRewards needs at least one
                // entry.
                RankingReward rankRewardSource = res.rankingRewards[0];
                int prevRankBorder = 1; // 順位は1始まり
                for (RankingReward item : res.rankingRewards) {
                    // The border check runs before the type switch, so a row skipped as unknown
                    // still closes the previous band, and an intermediate band can be added with
                    // no details.
                    if (rankRewardSource.border != item.border) {
                        // 境界が変わった場合は、次の閾値が来たと見做し、今まで集めた報酬を追加する
                        // 例) 順位が1~2位は同じ報酬で、3~5位が同じ報酬ならば 1-2位、3-5位がセットとなる
                        RankReward.RewardDetail[] details = rewardDetailArray.toArray();
                        rankRewardArray.add(new RankReward(prevRankBorder, rankRewardSource.border, details));
                        rewardDetailArray.clear();

                        prevRankBorder = rankRewardSource.border + 1;
                        // 次の閾値から参照するSourceとして新しい値を持つようにする
                        rankRewardSource = item;
                    }

                    // プレゼントタイプを分類する
                    RewardType type;
                    switch (item.presentType) {
                        case 2:
                            type = RewardType.XP;
                            break;
                        case 3:
                            type = RewardType.SHELL;
                            break;
                        case 4:
                            type = RewardType.RUBY;
                            break;
                        case 5:
                        case 7:
                        case 8:
                        case 12:
                        case 17:
                        case 18:
                        case 20:
                            type = RewardType.ITEM;
                            break;
                        case 6:
                            type = RewardType.DECO;
                            break;
                        case 11:
                            type = RewardType.TICKET;
                            break;
                        case 13:
                            type = RewardType.HOME_DECO;
                            break;
                        case 14:
                            type = RewardType.HOME_BG;
                            break;
                        case 15:
                            type = RewardType.SQUARE_DECO;
                            break;
                        case 16:
                            type = RewardType.ICON;
                            break;
                        default:
                            // その他は除外する
                            continue;
                    }
                    int rewardId = 0;
                    try {
                        rewardId = Integer.parseInt(item.presentCode); // IDがString型
                    } catch (NumberFormatException ignored) {
                        // 数値でないpresentCodeは0のままとする
                    }
                    int rewardCount = item.value;
                    rewardDetailArray.add(new RankReward.RewardDetail(type, rewardId, rewardCount));
                }
                // 最後に残っているものを報酬リストに追加する
                if (rewardDetailArray.size > 0) {
                    rankRewardArray.add(new RankReward(prevRankBorder, rankRewardSource.border, rewardDetailArray.toArray()));
                }
                this.rankRewards = rankRewardArray.toArray();
            }
        }

        /**
         * One rank band: rank[0] and rank[1] are inclusive bounds, as compared in
         * getCurrentRankReward.
         */
        public static class RankReward {
            public final int[] rank = new int[2];
            public RewardDetail[] rewards;

            public RankReward(int start, int end, RewardDetail[] rewardDetails) {
                this.rank[0] = start;
                this.rank[1] = end;
                this.rewards = rewardDetails;
            }

            public static class RewardDetail {
                public RewardType rewardType;
                public int rewardSubType;
                public int rewardCount;

                public RewardDetail(RewardType rewardType, int rewardSubType, int rewardCount) {
                    this.rewardType = rewardType;
                    this.rewardSubType = rewardSubType;
                    this.rewardCount = rewardCount;
                }
            }
        }
    }


    /**
     * Data for one milestone built by getAllMilestone: id is the server id kept in saved data,
     * index its position in server order, targetPoint the progress needed and rewardRankingPoint
     * the points added on clear.
     */
    public static class RankingEventMilestoneInfo {
        public int id;
        public MilestoneType type;
        public int index;
        public int imageType;
        public int subType;
        public int targetPoint;
        public String text;
        public RewardType rewardType;
        public int rewardSubType;
        public int rewardCount;
        public int rewardRankingPoint;
    }

    /**
     * Categories addMilestoneProgress matches against the current milestone; server codes 2, 3 and
     * 5 give TRAVEL, SHELL and FUNC_XP, any other EVENT_POINT.
     */
    public static enum MilestoneType {
        EVENT_POINT,
        TRAVEL,
        SHELL,
        FUNC_XP
    }

    /**
     * Reward kinds shared by milestones and rank bands; toInfoDataRewardType converts them for
     * info entries.
     */
    public static enum RewardType {
        SHELL,
        RUBY,
        XP,
        ITEM,
        DECO,
        HOME_DECO,
        HOME_BG,
        TICKET,
        SQUARE_DECO,
        ICON
    }

    /**
     * Flat row copied from a server Ranker for the ranking lists.
     */
    public static class RankingRowData {
        /**
         * Private, so only this class's list builders create rows.
         */
        private static RankingRowData valueOf(Ranker ranker) {
            final RankingRowData ret = new RankingRowData();
            ret.rank = ranker.rank;
            ret.code = ranker.code;
            ret.name = ranker.name;
            ret.point = ranker.point;
            ret.iconId = ranker.iconId;
            return ret;
        }

        public int rank;
        public String code;
        public String name;
        public int point;
        public int iconId;
    }
}
