/*
 * Static helpers for a server-run event in which the player fills the item slots of a boss cargo,
 * helps other players' cargos, earns milestone rewards and is ranked. Event and boss state is
 * cached in GameData's session data, and per-player progress lives in userData, whose changes set
 * sessionData.isModifySaveData so the save is flagged. Each network method builds a request, posts
 * it through the ConnectionManager and hands the result to a Callback on the game thread through
 * Environment.runGameThread. fetchGrokeEvent must have stored sessionData.grokeEvent first,
 * because many later requests read its id. Milestone and help-tracking methods compare server data
 * with what userData has already recorded.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.OnMemoryDownloader;
import com.quatera.moo.api.groke.cargo.CargoCreate;
import com.quatera.moo.api.groke.cargo.CargoList;
import com.quatera.moo.api.groke.cargo.CargoPublish;
import com.quatera.moo.api.groke.cargo.CargoUpdate;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.CargoCreateReq;
import com.quatera.moo.api.groke.cargo.model.CargoCreateRes;
import com.quatera.moo.api.groke.cargo.model.CargoListReq;
import com.quatera.moo.api.groke.cargo.model.CargoListRes;
import com.quatera.moo.api.groke.cargo.model.CargoPublishReq;
import com.quatera.moo.api.groke.cargo.model.CargoPublishRes;
import com.quatera.moo.api.groke.cargo.model.CargoUpdateReq;
import com.quatera.moo.api.groke.cargo.model.CargoUpdateRes;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.api.groke.help.HelpAvailable;
import com.quatera.moo.api.groke.help.HelpProcess;
import com.quatera.moo.api.groke.help.HelpRequest;
import com.quatera.moo.api.groke.help.model.GrokeEventHelp;
import com.quatera.moo.api.groke.help.model.HelpAvailableReq;
import com.quatera.moo.api.groke.help.model.HelpAvailableRes;
import com.quatera.moo.api.groke.help.model.HelpProcessReq;
import com.quatera.moo.api.groke.help.model.HelpProcessRes;
import com.quatera.moo.api.groke.help.model.HelpRequestReq;
import com.quatera.moo.api.groke.help.model.HelpRequestRes;
import com.quatera.moo.api.groke.ranking.GrokeEvent;
import com.quatera.moo.api.groke.ranking.GrokeEventBorderRankers;
import com.quatera.moo.api.groke.ranking.GrokeEventRankers;
import com.quatera.moo.api.groke.ranking.GrokeEventReceive;
import com.quatera.moo.api.groke.ranking.GrokeRankingUserProgress;
import com.quatera.moo.api.groke.ranking.GrokeRankingUserResult;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersReq;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankReq;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserResultRes;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.GrokeEventData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ConnectionManager;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.scene.grokeevent.model.GrokeEventRewardType;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state of its own: every method works on the GameData, Environment or ConnectionManager
 * it is given, so calls on the same GameData share the session cache and the saved userData.
 */
public class GrokeEventDataManager {

    /**
     * Each shown request path calls exactly one of these two methods. Network outcomes arrive on
     * the game thread. Errors found before posting, such as an empty event id or a serialization
     * failure, call onError right away on the caller's thread.
     */
    public interface Callback<T> {
        void onSuccess(T response);

        void onError();
    }

    /**
     * Returns the response cached by fetchGrokeEvent. It may be null before that fetch, so callers
     * that dereference it directly depend on the fetch having run.
     */
    public static GrokeEventRes getGrokeEvent(final GameData gameData) {
        return gameData.sessionData.grokeEvent;
    }

    /**
     * A value of -1 means no slot is set; clearAppearingTravelSlotId resets it to that value once
     * the boss cargo is known.
     */
    public static int getGrokeAppearingSlotId(final GameData gameData) {
        return gameData.userData.groke_event_data.appearing_travel_slot_id;
    }

    /**
     * Set by fetchMyBossInfo or by createGrokeEventBoss when creation returns 1, and cleared by
     * shipForCurrentBoss after a successful publish.
     */
    public static Cargo getMyBoss(final GameData gameData) {
        return gameData.sessionData.grokeRequiringCargo;
    }

    /**
     * True from the moment a boss cargo is cached until shipForCurrentBoss clears it.
     */
    public static boolean isAppearingGroke(GameData gameData) {
        final Cargo myBoss = getMyBoss(gameData);
        return myBoss != null;
    }

    /**
     * Returns false when no boss is cached, so callers need no null check of their own.
     */
    public static boolean hasFilledCurrentCargo(GameData gameData) {
        final Cargo myBoss = getMyBoss(gameData);
        if (myBoss == null) {
            return false;
        }
        return hasFilled(myBoss);
    }

    /**
     * A slot counts as filled only when slotState is 1. A cargo with an empty slots array returns
     * true because the loop never runs, and a null slots array throws.
     */
    public static boolean hasFilled(Cargo cargo) {
        for (final Slot slot : cargo.slots) {
            if (slot.slotState != 1) {
                return false; // 一つでも未達な項目があるので終了
            }
        }
        return true; // ここまで到達したら問題なさそうなので達成
    }

    public static String getBossName(GameData gameData) {
        return getGrokeEvent(gameData).getBossText(gameData.sessionData.lang).name;
    }

    /**
     * MathUtils.random(int) includes its bound, so passing length - 1 gives an index from 0 to
     * length - 1; three messages give 0, 1 or 2. A missing or empty list yields an empty string
     * rather than throwing.
     */
    public static String getBossMessageAtRandom(GameData gameData) {
        final String[] normals = getGrokeEvent(gameData).getBossText(gameData.sessionData.lang).normals;
        if (normals == null || normals.length == 0) {
            return "";
        }
        return normals[MathUtils.random(normals.length - 1)];
    }

    public static String getBossClearMessage(GameData gameData) {
        return getGrokeEvent(gameData).getBossText(gameData.sessionData.lang).clear;
    }


    /**
     * Sends the player code, app version and OS, then caches the response. It resets per-event
     * user progress when the server reports a different event id from the one saved.
     */
    public static void fetchGrokeEvent(final RootStage rootStage, final Callback<GrokeEventRes> callback) {
        final GrokeEventReq grokeEventReq = new GrokeEventReq();
        grokeEventReq.code = rootStage.gameData.coreData.code;
        grokeEventReq.clientVersion = rootStage.environment.getAppVersion();
        grokeEventReq.targetType = rootStage.environment.getOS();
        final GrokeEvent grokeEvent = new GrokeEvent("https://api.example/c/groke_event/event", grokeEventReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GrokeEventRes response) {
                // The super call runs first, on the callback thread. State changes and the
                // caller's callback are then moved to the game thread so they never race with
                // game-loop reads of sessionData.
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is cached even when its id is empty. getGrokeEvent
                        // therefore returns non-null after any successful fetch, and the id checks
                        // elsewhere (fetchBossInfo, downloadTopImage) decide whether an event is
                        // actually running.
                        rootStage.gameData.sessionData.grokeEvent = response;

                        // An empty or null id leaves the saved event id and all progress
                        // untouched, so a gap between events does not wipe the last event's
                        // record.
                        if (response.id != null && !response.id.isEmpty()) {
                            final String currentGrokeEventId = rootStage.gameData.userData.groke_event_data.current_groke_event;
                            // A new event id starts fresh progress. The appearing slot goes back
                            // to -1, the milestone high-water mark to 0, the result-shown flag to
                            // false, and the event screen is requested once through
                            // shouldShowGrokeEvent.
                            if (!currentGrokeEventId.equals(response.id)) {
                                // イベントを更新
                                rootStage.gameData.userData.groke_event_data.current_groke_event = response.id;
                                // 古いステータスをリセット
                                GrokeEventDataManager.clearAppearingTravelSlotId(rootStage.gameData);
                                rootStage.gameData.userData.groke_event_data.received_milestone_value = 0;
                                rootStage.gameData.userData.groke_event_data.has_shown_result = false;
                                rootStage.gameData.sessionData.shouldShowGrokeEvent = true;
                            }
                        }

                        // Called on every successful response, whether or not the event changed.
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(grokeEvent);
    }

    /**
     * The save flag is raised only when the value really changes, so repeated calls with nothing
     * to clear do not trigger a save.
     */
    static void clearAppearingTravelSlotId(final GameData gameData) {
        if (gameData.userData.groke_event_data.appearing_travel_slot_id != -1) {
            gameData.userData.groke_event_data.appearing_travel_slot_id = -1;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Touches session data only, so nothing is flagged for saving; the cargo is fetched again from
     * the server when needed.
     */
    static void clearCurrentRequiringCargo(final GameData gameData) {
        gameData.sessionData.grokeRequiringCargo = null;
    }

    /**
     * Requests the cargo list for the player's own code alone, so the single result at index 0 is
     * this player's boss.
     */
    public static void fetchMyBossInfo(final RootStage rootStage, final Callback<Cargo> callback) {
        fetchBossInfo(rootStage, new String[]{rootStage.gameData.coreData.code}, new Callback<Cargo[]>() {
            @Override
            public void onSuccess(Cargo[] response) {
                final Cargo myBoss = response[0];
                // A cargo with level 0 or no slots is still handed to the callback but is not
                // cached, so isAppearingGroke stays false. Once a real boss is cached, the saved
                // appearing slot id is no longer needed and is cleared.
                if (myBoss.lv != 0 && response[0].slots.length != 0) {
                    rootStage.gameData.sessionData.grokeRequiringCargo = myBoss;
                    clearAppearingTravelSlotId(rootStage.gameData);
                }
                callback.onSuccess(myBoss);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    public static void fetchBossInfo(final RootStage rootStage, final String[] targetCodes, final Callback<Cargo[]> callback) {
        fetchBossInfo(rootStage.gameData, rootStage.environment, rootStage.connectionManager, targetCodes, callback);
    }

    /**
     * Requires sessionData.grokeEvent to be non-null, since its id is read before any check. A
     * null or empty id is reported through onError synchronously, without posting.
     */
    public static void fetchBossInfo(final GameData gameData, final Environment environment, final ConnectionManager connectionManager, final String[] targetCodes, final Callback<Cargo[]> callback) {

        final String id = gameData.sessionData.grokeEvent.id;
        if (gameData.sessionData.grokeEvent.id == null || gameData.sessionData.grokeEvent.id.isEmpty()) {
            callback.onError();
            return;
        }

        final CargoListReq cargoListReq = new CargoListReq();
        cargoListReq.code = gameData.coreData.code;
        cargoListReq.grokeEventId = id;
        // The list of player codes whose cargos are requested; fetchMyBossInfo passes only the
        // caller's own code.
        cargoListReq.codes = targetCodes;

        final CargoList cargoList = new CargoList("https://api.example/c/groke_event/cargo/list", cargoListReq, gameData.sessionData) {
            @Override
            public void onSuccess(final CargoListRes response) {
                super.onSuccess(response);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Delivers the cargo array exactly as the server returned it, with no
                        // caching; callers decide what to keep.
                        callback.onSuccess(response.cargos);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        connectionManager.post(cargoList);
    }

    // 【GROKE】進捗情況 【ランキング画面】
    public static void fetchMyRankProgress(final RootStage rootStage, final Callback<GrokeRankingUserRankRes> callback) {
        // Sends the current event id from the cached event and the player code. The response goes
        // to the callback without being cached.
        final GrokeRankingUserRankReq grokeRankingUserRankReq = new GrokeRankingUserRankReq();
        grokeRankingUserRankReq.id = rootStage.gameData.sessionData.grokeEvent.id;
        grokeRankingUserRankReq.code = rootStage.gameData.coreData.code;

        final GrokeRankingUserProgress grokeRankingUserProgress = new GrokeRankingUserProgress("https://api.example/c/groke_event/user/progress", grokeRankingUserRankReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GrokeRankingUserRankRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(grokeRankingUserProgress);
    }

    // 【GROKE】最終結果 【ランキング画面】
    public static void fetchMyRankResult(final RootStage rootStage, final Callback<GrokeRankingUserResultRes> callback) {
        // Uses the same request type as fetchMyRankProgress but a final-result endpoint, and the
        // response type differs.
        final GrokeRankingUserRankReq grokeRankingUserRankReq = new GrokeRankingUserRankReq();
        grokeRankingUserRankReq.id = rootStage.gameData.sessionData.grokeEvent.id;
        grokeRankingUserRankReq.code = rootStage.gameData.coreData.code;

        final GrokeRankingUserResult grokeRankingUserResult = new GrokeRankingUserResult("https://api.example/c/groke_event/user/result", grokeRankingUserRankReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GrokeRankingUserResultRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(grokeRankingUserResult);
    }

    /**
     * This method and the two after it differ only in the endpoint URL; all of them delegate to
     * fetchRankers, which sends the same event id and player code.
     */
    public static void fetchTop300RankersProgress(final RootStage rootStage, final Callback<GrokeRankingRankersRes> callback) {
        final String url = "https://api.example/c/groke_event/all/progress";
        fetchRankers(rootStage, url, callback);
    }

    public static void fetchTop300RankersResults(final RootStage rootStage, final Callback<GrokeRankingRankersRes> callback) {
        final String url = "https://api.example/c/groke_event/all/results";
        fetchRankers(rootStage, url, callback);
    }

    public static void fetchFriendsRankingPointsProgress(final RootStage rootStage, final Callback<GrokeRankingRankersRes> callback) {
        final String url = "https://api.example/c/groke_event/friends/progress";
        fetchRankers(rootStage, url, callback);
    }

    /**
     * Shared by the progress, results and friends ranking lists. The response is passed through
     * without caching.
     */
    private static void fetchRankers(final RootStage rootStage, final String url, final Callback<GrokeRankingRankersRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;
        final GrokeRankingRankersReq grokeRankingRankersReq = new GrokeRankingRankersReq();
        grokeRankingRankersReq.id = gameData.sessionData.grokeEvent.id;
        grokeRankingRankersReq.code = gameData.coreData.code;

        final GrokeEventRankers grokeEventRankers = new GrokeEventRankers(url, grokeRankingRankersReq, gameData.sessionData) {
            @Override
            public void onSuccess(final GrokeRankingRankersRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(grokeEventRankers);
    }

    /**
     * The only caller of fetchBorderRankers, which builds the same id and code request as
     * fetchRankers but against the border endpoint and with its own response type.
     */
    public static void fetchBorderRankersProgress(final RootStage rootStage, final Callback<GrokeEventBorderRankersRes> callback) {
        final String url = "https://api.example/c/groke_event/border/progress";
        fetchBorderRankers(rootStage, url, callback);
    }

    private static void fetchBorderRankers(final RootStage rootStage, final String url, final Callback<GrokeEventBorderRankersRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;
        final GrokeEventBorderRankersReq grokeEventBorderRankersReq = new GrokeEventBorderRankersReq();
        grokeEventBorderRankersReq.id = gameData.sessionData.grokeEvent.id;
        grokeEventBorderRankersReq.code = gameData.coreData.code;

        final GrokeEventBorderRankers grokeEventBorderRankers = new GrokeEventBorderRankers(url, grokeEventBorderRankersReq, gameData.sessionData) {
            @Override
            public void onSuccess(final GrokeEventBorderRankersRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(grokeEventBorderRankers);
    }

    /**
     * Claims a ranking reward for the event cached in session data. receiveRankingReward posts to
     * the same endpoint with an id chosen by the caller.
     */
    public static void receiveRankingEventRankinReward(final RootStage rootStage, final Callback<GrokeEventReceiveRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;
        final GrokeEventReceiveReq grokeEventReceiveReq = new GrokeEventReceiveReq();
        grokeEventReceiveReq.id = gameData.sessionData.grokeEvent.id;
        grokeEventReceiveReq.code = gameData.coreData.code;

        final GrokeEventReceive grokeEventReceive = new GrokeEventReceive("https://api.example/c/groke_event/user/receive", grokeEventReceiveReq, gameData.sessionData) {
            @Override
            public void onSuccess(final GrokeEventReceiveRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(grokeEventReceive);
    }

    // ランキング結果画面を表示したことを記録する
    public static void checkHasShownResult(final GameData gameData) {
        if (!gameData.userData.groke_event_data.has_shown_result) {
            gameData.userData.groke_event_data.has_shown_result= true;
            gameData.sessionData.isModifySaveData = true;
        }
    }

    // 【マイルストーン】 まだ受け取れていない報酬があるかチェックする
    // 最小の未受領マイルストーンのクリアカウントを取り出し
    public static int checkReceivableMilestoneRewardClearCount(final GameData gameData) {
        final GrokeEventRes grokeEvent = getGrokeEvent(gameData);
        // A missing event returns -1 before userData is read or changed.
        if (grokeEvent == null) {
            return -1;
        }
        // clear数で探し
        for (int i = gameData.userData.groke_event_data.received_milestone_value + 1; i <= grokeEvent.completedCount; i++) {
            // 受領済みでない、且つその報酬が存在する場合
            if (!hasReceivedMilestoneRewarUntil(i, gameData) && existsMilestoneRewardOnClearCount(i, gameData)) {
                return i;
            } else {
                // 受領済みとして記録
                gameData.userData.groke_event_data.received_milestone_value = i;
                gameData.sessionData.isModifySaveData = true;
            }
        }
        return -1;
    }

    // そのクリア回数帯にマイルストーン報酬があるか
    private static boolean existsMilestoneRewardOnClearCount(int clearCount, final GameData gameData) {
        final GrokeEventRes grokeEvent = getGrokeEvent(gameData);
        if (grokeEvent.milestoneRewards == null) {
            return false;
        }
        for (MilestoneReward milestoneReward : grokeEvent.milestoneRewards) {
            if (milestoneReward.clearCount == clearCount) {
                return true;
            }
        }
        return false;
    }

    /**
     * received_milestone_value is a high-water mark: every clear count at or below it counts as
     * received, without a per-reward record.
     */
    public static boolean hasReceivedMilestoneRewarUntil(int clearCount, final GameData gameData) {
        return clearCount <= gameData.userData.groke_event_data.received_milestone_value;
    }

    // 【マイルストーン】マイルストーン報酬を発行する
    public static void addReceivableMilestoneRewardsIntoInbox(final GameData gameData, int clearCount) {
        final GrokeEventRes grokeEvent = getGrokeEvent(gameData);
        if (grokeEvent == null) {
            return;
        }
        for (int count = gameData.userData.groke_event_data.received_milestone_value + 1; count <= clearCount; count++) {
            // count回目の報酬をローカルインボックスに追加
            for (MilestoneReward milestoneReward : grokeEvent.milestoneRewards) {
                if (count == milestoneReward.clearCount) {
                    addMilestoneRewardToLocalInbox(gameData, milestoneReward);

                    // インボックスに追加後、受け取り済みマイルストーン報酬のクリア回数を記録
                    gameData.userData.groke_event_data.received_milestone_value = count;
                    gameData.sessionData.isModifySaveData = true;
                }
            }
        }
    }

    /**
     * Builds a GROKE_EVENT inbox entry. Its id joins the event id and the milestone id, so entries
     * from different events or milestones get different ids.
     */
    private static void addMilestoneRewardToLocalInbox(final GameData gameData, MilestoneReward milestoneReward) {
        final GrokeEventRes grokeEvent = getGrokeEvent(gameData);
        final InfoData infoData = new InfoData();
        infoData.type = InfoData.Type.GROKE_EVENT;
        infoData.id = "groke_eventId=" + grokeEvent.id + ",milestoneId=" + milestoneReward.id;
        infoData.title = LocalizeHolder.INSTANCE.getText("groke_event27");
        // The localized note is formatted with the reward's display name, which
        // GrokeEventRewardType resolves from presentType and presentCode.
        infoData.note = LocalizeHolder.INSTANCE.getText("groke_event28", getName(milestoneReward, gameData.sessionData.lang));
        infoData.rewardType = toInfoDataRewardType(milestoneReward);
        // presentCode arrives as a string. An empty code becomes rewardId 0, and a non-numeric
        // code makes Integer.parseInt throw NumberFormatException, so no entry is added.
        if (!milestoneReward.presentCode.isEmpty()) {
            infoData.rewardId = Integer.parseInt(milestoneReward.presentCode);
        } else {
            infoData.rewardId = 0;
        }
        infoData.rewardCount = milestoneReward.value;
        // Creation time is stored in whole seconds since the epoch, not milliseconds.
        infoData.createDateTime = System.currentTimeMillis() / 1000;
        infoData.limitDateTime = 0;
        InfoManager.addLocalInfoData(gameData, infoData);
    }

    /**
     * Returned as Object because it is only used as a format argument for LocalizeHolder.getText.
     */
    private static Object getName(MilestoneReward milestoneReward, Lang lang) {
        return GrokeEventRewardType.getGrokeEventType(milestoneReward.presentType).getName(milestoneReward.presentCode, lang);
    }

    /**
     * Passes each accepted present type through unchanged and throws IllegalArgumentException for
     * any other value, such as 1, 9, 10, 19 or 21. That rejects a milestone with an unrecognised
     * type before it reaches the inbox.
     */
    private static int toInfoDataRewardType(MilestoneReward milestoneReward) {
        switch (milestoneReward.presentType) {
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            case 14:
                return 14;
            case 15:
                return 15;
            case 16:
                return 16;
            case 17:
                return 17;
            case 18:
                return 18;
            case 20:
                return 20;
            default:
                throw new IllegalArgumentException("Illegal reward type was detected from milestoneReward");
        }
    }

    /**
     * Asks the server to create this player's boss cargo for the current event, sending the
     * player's level, app version and OS.
     */
    public static void createGrokeEventBoss(final RootStage rootStage, final Callback<CargoCreateRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;
        final CargoCreateReq cargoCreateReq = new CargoCreateReq();
        cargoCreateReq.id = gameData.sessionData.grokeEvent.id;
        cargoCreateReq.code = gameData.coreData.code;
        cargoCreateReq.lv = gameData.coreData.lv;
        cargoCreateReq.clientVersion = rootStage.environment.getAppVersion();
        cargoCreateReq.targetType = rootStage.environment.getOS();

        final CargoCreate cargoCreate = new CargoCreate("https://api.example/c/groke_event/cargo/create", cargoCreateReq, gameData.sessionData) {
            @Override
            public void onSuccess(final CargoCreateRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only result 1 carries a cargo to cache. Result 2 still counts as success
                        // for the caller but leaves the cached boss unchanged, and any other
                        // result is reported as an error even though the HTTP call worked.
                        if (response.createResult == 1) {
                            rootStage.gameData.sessionData.grokeRequiringCargo = response.cargo;
                        }
                        if (response.createResult == 1 || response.createResult == 2) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(cargoCreate);
    }

    /**
     * Delivers one slot's item to the player's own cargo. It sends a full snapshot of the local
     * save with the request: compressed userData JSON, the tiles for the current save mode,
     * optional home data, and copies of the detail, coupon and video-history lists.
     */
    public static void collectMyItem(final RootStage rootStage, final Slot slot, final Callback<CargoUpdateRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;
        final CargoUpdateReq cargoUpdateReq = new CargoUpdateReq();
        cargoUpdateReq.code = gameData.coreData.code;
        cargoUpdateReq.slotId = slot.slotId;
        cargoUpdateReq.id = gameData.sessionData.grokeEvent.id;
        cargoUpdateReq.itemId = slot.itemId;
        cargoUpdateReq.itemType = slot.itemType;
        cargoUpdateReq.itemAmount = slot.itemAmount;
        cargoUpdateReq.uuid = rootStage.gameData.localSaveData.uuid;

        cargoUpdateReq.clientVersion = rootStage.environment.getAppVersion();
        // Sends a new CoreData built from the current one, not the live object, so the request
        // does not hold the game's mutable core data.
        cargoUpdateReq.coreData = new CoreData(rootStage.gameData.coreData);
        final ObjectMapper objectMapper = new ObjectMapper();
        try {
            // save_version is written into the live userData before serializing, so the sent
            // snapshot and the local save both carry the running app version.
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            // userData is turned into JSON with Jackson, encoded with the API's UTF-8 charset and
            // compressed with ZlibUtils.deflate. A serialization failure reports onError and posts
            // nothing.
            cargoUpdateReq.userData = ZlibUtils.deflate(objectMapper.writeValueAsString(rootStage.gameData.userData).getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onError();
            return;
        }
        try {
            final String tilesJson = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(gameData));
            final int currentSaveMode = rootStage.saveDataManager.getCurrentSaveMode(gameData);
            // Save mode 0 fills tiles and mode 1 fills islandTiles, so exactly one of the two
            // fields is set. Any other mode throws IllegalStateException, which this IOException
            // catch does not handle, so it reaches the caller and no callback is made.
            switch (currentSaveMode) {
                case 0:
                    cargoUpdateReq.tiles = ZlibUtils.deflate(tilesJson.getBytes(ApiConstants.UTF8));
                    break;
                case 1:
                    cargoUpdateReq.islandTiles = ZlibUtils.deflate(tilesJson.getBytes(ApiConstants.UTF8));
                    break;
                default:
                    throw new IllegalStateException("GrokeEventDataManager:不正なセーブモード");
            }

            cargoUpdateReq.saveMode = currentSaveMode;
            Logger.debug("CargoUpdate:saveMode=" + currentSaveMode);
        } catch (IOException e) {
            Logger.debug(e.toString());
            callback.onError();
            return;
        }
        // Home data is optional: when it is null the field is simply left unset rather than
        // treated as an error.
        if (rootStage.gameData.homeData != null) {
            try {
                final String homeDataJson = rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData);
                cargoUpdateReq.homeData = ZlibUtils.deflate(homeDataJson.getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                callback.onError();
                return;
            }
        }
        cargoUpdateReq.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        cargoUpdateReq.couponDetails = SaveDataManager.getCouponDetailsCopy(rootStage.gameData);
        cargoUpdateReq.videoWatchHistories = SaveDataManager.getVideoWatchHistoriesCopy(rootStage.gameData);

        final CargoUpdate cargoUpdate = new CargoUpdate("https://api.example/c/groke_event/cargo/update", cargoUpdateReq, gameData.sessionData) {
            @Override
            public void onSuccess(final CargoUpdateRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results 1, 2 and 4 count as success; any other value, 3 included, goes
                        // to onError.
                        if (response.updateResult == 1 || response.updateResult == 2 || response.updateResult == 4) {

                            // A currentPoint of 0 is treated as no value, so the cached event
                            // point is not overwritten with zero.
                            if (response.currentPoint != 0) {
                                gameData.sessionData.grokeEvent.point = response.currentPoint;
                            }

                            callback.onSuccess(response);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(cargoUpdate);
    }

    // クリアしたBossを次に進める【GrokeCargo】
    public static void shipForCurrentBoss(final RootStage rootStage, String grokeEventId, final Callback<CargoPublishRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;
        final CargoPublishReq cargoPublishReq = new CargoPublishReq();
        cargoPublishReq.code = gameData.coreData.code;
        cargoPublishReq.grokeEventId = grokeEventId;
        cargoPublishReq.clientVersion = rootStage.environment.getAppVersion();
        cargoPublishReq.targetType = rootStage.environment.getOS();
        final CargoPublish cargoPublish = new CargoPublish("https://api.example/c/groke_event/cargo/publish", cargoPublishReq, gameData.sessionData) {
            @Override
            public void onSuccess(final CargoPublishRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.publishResult == 1 || response.publishResult == 2) {

                            if (response.currentPoint != 0) {
                                gameData.sessionData.grokeEvent.point = response.currentPoint;
                            }

                            // completedCount is copied even when it is 0, unlike the point.
                            // checkReceivableMilestoneRewardClearCount reads this value as the
                            // upper end of its search.
                            gameData.sessionData.grokeEvent.completedCount= response.completedCount;

                            // Clearing the cached cargo makes isAppearingGroke and
                            // hasFilledCurrentCargo return false until a new boss is fetched or
                            // created.
                            clearCurrentRequiringCargo(gameData);

                            callback.onSuccess(response);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(cargoPublish);
    }

    // 友達のCargoにアイテムを納品する【HelpProcess】
    public static void collectFriendItem(final RootStage rootStage, final Cargo cargo, final Slot slot, final Callback<HelpProcessRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;
        final HelpProcessReq helpProcessReq = new HelpProcessReq();
        helpProcessReq.appearanceId = cargo.appearanceId;
        helpProcessReq.code = gameData.coreData.code;
        helpProcessReq.targetId = cargo.code;
        helpProcessReq.slotId = slot.slotId;
        helpProcessReq.itemId = slot.itemId;
        helpProcessReq.itemType = slot.itemType;
        helpProcessReq.itemAmount = slot.itemAmount;
        helpProcessReq.uuid = rootStage.gameData.localSaveData.uuid;

        helpProcessReq.clientVersion = rootStage.environment.getAppVersion();
        helpProcessReq.coreData = new CoreData(rootStage.gameData.coreData);
        helpProcessReq.targetType = rootStage.environment.getOS();
        final ObjectMapper objectMapper = new ObjectMapper();
        try {
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            helpProcessReq.userData = ZlibUtils.deflate(objectMapper.writeValueAsString(rootStage.gameData.userData).getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onError();
            return;
        }
        try {
            final String tilesJson = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(gameData));
            final int currentSaveMode = rootStage.saveDataManager.getCurrentSaveMode(gameData);
            switch (currentSaveMode) {
                case 0:
                    helpProcessReq.tiles = ZlibUtils.deflate(tilesJson.getBytes(ApiConstants.UTF8));
                    break;
                case 1:
                    helpProcessReq.islandTiles = ZlibUtils.deflate(tilesJson.getBytes(ApiConstants.UTF8));
                    break;
                default:
                    throw new IllegalStateException("GrokeEventDataManager:不正なセーブモード");
            }

            helpProcessReq.saveMode = currentSaveMode;
            Logger.debug("HelpProcess:saveMode=" + currentSaveMode);
        } catch (IOException e) {
            Logger.debug(e.toString());
            callback.onError();
            return;
        }
        if (rootStage.gameData.homeData != null) {
            try {
                final String homeDataJson = rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData);
                helpProcessReq.homeData = ZlibUtils.deflate(homeDataJson.getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                callback.onError();
                return;
            }
        }
        helpProcessReq.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        helpProcessReq.couponDetails = SaveDataManager.getCouponDetailsCopy(rootStage.gameData);
        helpProcessReq.videoWatchHistories = SaveDataManager.getVideoWatchHistoriesCopy(rootStage.gameData);

        final HelpProcess helpProcess = new HelpProcess("https://api.example/c/groke_event/help/other/process", helpProcessReq, gameData.sessionData) {
            @Override
            public void onSuccess(final HelpProcessRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results 1 to 4 count as success here, which is wider than for
                        // collectMyItem. Any other value is an error, and the point rule matches
                        // collectMyItem: zero leaves the cached point unchanged.
                        if (response.helpResult == 1 || response.helpResult == 2 || response.helpResult== 3 || response.helpResult == 4) {

                            if (response.currentPoint != 0) {
                                gameData.sessionData.grokeEvent.point = response.currentPoint;
                            }

                            callback.onSuccess(response);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(helpProcess);
    }

    // 依頼をお願いする【HelpRequest】
    public static void makeHelpRequest(final RootStage rootStage, Slot emptySlot, boolean watched, final Callback<HelpRequestRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;
        final HelpRequestReq helpRequestReq = new HelpRequestReq();
        helpRequestReq.code = gameData.coreData.code;
        helpRequestReq.slotId = emptySlot.slotId;
        helpRequestReq.uuid = rootStage.gameData.localSaveData.uuid;

        helpRequestReq.targetType = rootStage.environment.getOS();
        helpRequestReq.clientVersion = rootStage.environment.getAppVersion();
        helpRequestReq.watched = watched;
        helpRequestReq.coreData = new CoreData(rootStage.gameData.coreData);
        final ObjectMapper objectMapper = new ObjectMapper();
        try {
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            helpRequestReq.userData = ZlibUtils.deflate(objectMapper.writeValueAsString(rootStage.gameData.userData).getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onError();
            return;
        }
        try {
            final String tilesJson = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(gameData));
            final int currentSaveMode = rootStage.saveDataManager.getCurrentSaveMode(gameData);
            switch (currentSaveMode) {
                case 0:
                    helpRequestReq.tiles = ZlibUtils.deflate(tilesJson.getBytes(ApiConstants.UTF8));
                    break;
                case 1:
                    helpRequestReq.islandTiles = ZlibUtils.deflate(tilesJson.getBytes(ApiConstants.UTF8));
                    break;
                default:
                    throw new IllegalStateException("GrokeEventDataManager:不正なセーブモード");
            }

            helpRequestReq.saveMode = currentSaveMode;
            Logger.debug("HelpRequest:saveMode=" + currentSaveMode);
        } catch (IOException e) {
            Logger.debug(e.toString());
            callback.onError();
            return;
        }
        if (rootStage.gameData.homeData != null) {
            try {
                final String homeDataJson = rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData);
                helpRequestReq.homeData = ZlibUtils.deflate(homeDataJson.getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                callback.onError();
                return;
            }
        }
        helpRequestReq.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        helpRequestReq.couponDetails = SaveDataManager.getCouponDetailsCopy(rootStage.gameData);
        helpRequestReq.videoWatchHistories = SaveDataManager.getVideoWatchHistoriesCopy(rootStage.gameData);

        // HelpRequestを行う
        final HelpRequest helpRequest = new HelpRequest("https://api.example/c/groke_event/help/me/request", helpRequestReq, gameData.sessionData) {
            @Override
            public void onSuccess(final HelpRequestRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only results 1 and 2 succeed. The response is not cached here, so any
                        // state change is up to the callback.
                        if (response.helpResult == 1 || response.helpResult == 2) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(helpRequest);
    }

    // ソーシャルユーザーのヘルプ状態を取得する【GrokeHelpAvailable】
    public static void fetchSocialUsersHelpState(final RootStage rootStage, final Callback<HelpAvailableRes> callback) {
        final GameData gameData = rootStage.gameData;
        final Environment env = rootStage.environment;
        final HelpAvailableReq helpAvailableReq = new HelpAvailableReq();
        helpAvailableReq.code = gameData.coreData.code; // 自分のcode
        helpAvailableReq.targetType = rootStage.environment.getOS();
        helpAvailableReq.clientVersion = rootStage.environment.getAppVersion();
        // The ObjectSet removes duplicates, so a code that is both recommended and followed is
        // sent once; the order follows set iteration, not list order. followerCodeArray2 is not
        // included here.
        helpAvailableReq.targetIds = getAllSocialUsersCodes(rootStage.gameData).iterator().toArray().toArray(String.class);

        final HelpAvailable helpAvailable = new HelpAvailable("https://api.example/c/groke_event/help/other/availables", helpAvailableReq, gameData.sessionData) {
            @Override
            public void onSuccess(final HelpAvailableRes response) {
                super.onSuccess(response);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // This cached array is what getCurrentHelpState,
                        // removeFinishedKnownHelping and getHelpingUserDisplayPriority search. It
                        // stays null until this request first succeeds.
                        rootStage.gameData.sessionData.socialUserHelpState = response.helps;
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                env.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(helpAvailable);
    }

    /**
     * Merges recommended ids, followers and followed users into one set without duplicates.
     */
    private static ObjectSet<String> getAllSocialUsersCodes(GameData gameData) {
        final ObjectSet<String> ret = new ObjectSet<>();
        ret.addAll(gameData.userData.social2_data.recommended_ids.toArray(new String[]{}));
        ret.addAll(gameData.sessionData.followerCodeArray);
        ret.addAll(gameData.sessionData.followingCodeArray);
        return ret;
    }

    /**
     * The boss atlas must already be loaded in the asset manager. If the event's image name is
     * missing from the atlas, the fixed front-facing region is used instead, so a new event image
     * that is not packed yet still shows a boss.
     */
    public static TextureAtlas.AtlasRegion getNormalBossAtlasRegion(final RootStage rootStage) {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT_BOSS, TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = atlas.findRegion(getGrokeEvent(rootStage.gameData).bossImageFilename);

        if (region != null) {
            return region;
        }

        return atlas.findRegion("groke_event_groke_front");
    }

    /**
     * Same fallback rule as getNormalBossAtlasRegion, for the smiling image.
     */
    public static TextureAtlas.AtlasRegion getSmileBossAtlasRegion(final RootStage rootStage) {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT_BOSS, TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = atlas.findRegion(getGrokeEvent(rootStage.gameData).smileImageFilename);

        if (region != null) {
            return region;
        }

        return atlas.findRegion("groke_event_groke_smile");
    }

    // 現在のヘルプ状態を既知のヘルプとして記録する
    public static void addKnownHelping(final GameData gameData, final Array<String> validHelpingUsers) {
        for (final String helpingCode : validHelpingUsers) {
            final GrokeEventData.HelpingSlotData helpingSlotData = new GrokeEventData.HelpingSlotData();
            final GrokeEventHelp currentHelpState = getCurrentHelpState(gameData, helpingCode);
            if (currentHelpState == null) {
                continue;
            }
            helpingSlotData.appearance_id = currentHelpState.appearanceId;
            for (int n : currentHelpState.slotIds) {
                helpingSlotData.slot_ids.add(n);
            }
            gameData.userData.groke_event_data.known_groke_helping.put(helpingCode, helpingSlotData);
            gameData.sessionData.isModifySaveData = true;
        }
    }

    /**
     * Returns the first cached help entry whose code matches, or null when help states were never
     * fetched or the code has none.
     */
    private static GrokeEventHelp getCurrentHelpState(final GameData gameData, final String helpingCode) {
        if (gameData.sessionData.socialUserHelpState == null) {
            return null;
        }
        for (GrokeEventHelp grokeEventHelp : gameData.sessionData.socialUserHelpState) {
            if (grokeEventHelp.code.equals(helpingCode)) {
                return grokeEventHelp;
            }
        }
        return null;
    }

    // 新しくヘルプを出しているユーザーか
    public static boolean isNewHelpingSocialUser(GameData gameData, String currentHelpFriendCode) {
        final Array<String> array = Array.with(currentHelpFriendCode);
        return getNewHelpPassFilteredCodes(gameData, array).size == 1;
    }

    // 現在のヘルプ状態に含まれなくなった既知のヘルプを削除する
    public static void removeFinishedKnownHelping(final GameData gameData) {
        final GrokeEventHelp[] currentHelps = gameData.sessionData.socialUserHelpState;
        // Loops over a copy of the entry set because entries are removed from the map inside the
        // loop; iterating the live view would fail on the first removal.
        for (final Map.Entry<String, GrokeEventData.HelpingSlotData> helpEntry : new HashSet<Map.Entry<String, GrokeEventData.HelpingSlotData>>(
                gameData.userData.groke_event_data.known_groke_helping.entrySet())) {
            if (!containsIn(currentHelps, helpEntry)) {
                gameData.userData.groke_event_data.known_groke_helping.remove(helpEntry.getKey());
                gameData.sessionData.isModifySaveData = true;
            }
        }
    }

    /**
     * A recorded help stays only if a current entry with the same code has the same appearance id
     * and all of its current slot ids were already recorded. If the appearance id differs, the
     * entry is dropped at once. With recorded slots 1, 2 and 3, current slots 1 and 3 keep it,
     * while current slots 1 and 4 drop it.
     */
    private static boolean containsIn(GrokeEventHelp[] currentHelps, Map.Entry<String, GrokeEventData.HelpingSlotData> helpEntry) {
        final String code = helpEntry.getKey();
        final GrokeEventData.HelpingSlotData referHelpState = helpEntry.getValue();
        for (GrokeEventHelp grokeEventHelp : currentHelps) {
            if (grokeEventHelp.code.equals(code)) {
                if (grokeEventHelp.appearanceId != referHelpState.appearance_id) {
                    return false;
                }
                if (isSubset(grokeEventHelp.slotIds, referHelpState.slot_ids)) {
                    return true;
                }
            }
        }
        return false;
    }

    // containsAllであることのチェック
    private static boolean isSubset(int[] subLongArray, List<Integer> superIntegerList) {
        for (int subLong : subLongArray) {
            if (!superIntegerList.contains(subLong)) {
                return false;
            }
        }
        return true;
    }

    // 既読にない住民がいるか
    public static boolean existsNewHelpingUsers(final GameData gameData) {
        for (String socialUserCode : getAllSocialUsersCodes(gameData)) {
            final GrokeEventHelp currentHelpState = getCurrentHelpState(gameData, socialUserCode);
            if (currentHelpState == null) {
                continue;
            }
            // 既読にない住民がいるか
            if (!gameData.userData.groke_event_data.known_groke_helping.keySet().contains(socialUserCode)) {
                return true;
            }
        }
        return false;
    }

    public static Array<String> getNewHelpingRecommendedUsers(final GameData gameData) {
        final Array<String> ids = new Array<>(gameData.userData.social2_data.recommended_ids.toArray(new String[]{}));
        return getNewHelpPassFilteredCodes(gameData, ids);
    }

    /**
     * Combines both follower arrays without removing duplicates, so a code present in both can
     * appear twice in the result.
     */
    public static Array<String> getNewHelpingFollowers(GameData gameData) {
        final Array<String> ids = new Array<>();
        ids.addAll(gameData.sessionData.followerCodeArray);
        ids.addAll(gameData.sessionData.followerCodeArray2);
        return getNewHelpPassFilteredCodes(gameData, ids);
    }

    public static Array<String> getNewHelpingFollowingUsers(GameData gameData) {
        return getNewHelpPassFilteredCodes(gameData, gameData.sessionData.followingCodeArray);
    }

    /**
     * Keeps, in source order, each code that has a current help state but no known_groke_helping
     * entry. Codes with no state are dropped, and duplicates in the source are kept.
     */
    private static Array<String> getNewHelpPassFilteredCodes(GameData gameData, Array<String> srcCodes) {
        final Array<String> ret = new Array<>();

        final Set<String> alreadyKnownCodes = gameData.userData.groke_event_data.known_groke_helping.keySet();

        for (final String code : srcCodes) {
            final GrokeEventHelp currentHelpState = getCurrentHelpState(gameData, code);
            if (currentHelpState == null) {
                continue; // ヘルプに出現していないコードは捨てる
            }

            // known_groke_helpingに記録されていないcode
            if (!alreadyKnownCodes.contains(code)) {
                ret.add(code);
            }
        }

        return ret;
    }

    /**
     * Uses the code's position in the server's help array as its display order, smaller first. An
     * unknown code gets Integer.MAX_VALUE so it sorts last. The help array must not be null.
     */
    public static int getHelpingUserDisplayPriority(GameData gameData, String code) {
        for (int i = 0; i < gameData.sessionData.socialUserHelpState.length; i++) {
            final GrokeEventHelp grokeEventHelp = gameData.sessionData.socialUserHelpState[i];
            if (grokeEventHelp.code.equals(code)) {
                return i;
            }
        }
        Logger.debug("警告：予測していない引数 at GrokeEventDataManager#getHelpingUserDisplayPriority");
        return Integer.MAX_VALUE;
    }

    /**
     * 【受賞】
     */
    public static void receiveRankingReward(RootStage rootStage, String id, final Callback<GrokeEventReceiveRes> callback) {
        final GrokeEventReceiveReq grokeEventReceiveReq = new GrokeEventReceiveReq();
        grokeEventReceiveReq.id = id;
        grokeEventReceiveReq.code = rootStage.gameData.coreData.code;

        final GrokeEventReceive grokeEventReceive = new GrokeEventReceive("https://api.example/c/groke_event/user/receive", grokeEventReceiveReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GrokeEventReceiveRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(grokeEventReceive);
    }

    /**
     * Downloads the event's localized top image into memory and caches the bytes in
     * sessionData.grokeEventImage. A missing event, an empty id or an invalid URL reports onError
     * without starting a download.
     */
    public static void downloadTopImage(final RootStage rootStage, final Callback<byte[]> callback) {
        final GrokeEventRes grokeEvent = GrokeEventDataManager.getGrokeEvent(rootStage.gameData);
        if (grokeEvent == null) {
            Logger.debug("Groke Event is null");
            callback.onError();
            return;
        }

        final String id = grokeEvent.id;
        final GameData gameData = rootStage.gameData;
        final Environment environment = rootStage.environment;

        if (id != null && !id.isEmpty()) {
            final String url = grokeEvent.getImgUrl(gameData.sessionData.lang);
            // HttpUtil.isValidUrl decides whether a download is attempted; a rejected URL stops
            // here, before any connection.
            if (!HttpUtil.isValidUrl(url)) {
                Logger.debug("Invalid top image url for groke event was dectected");
                callback.onError();
                return;
            }
            final OnMemoryDownloader onMemoryDownloader = new OnMemoryDownloader(url) {
                @Override
                public void onSuccess(final byte[] bytes) {
                    // A successful but empty or null body is turned into a failure with status
                    // -1001. It goes through this class's own onFailure, which hands it to the
                    // game thread like a network error.
                    if (bytes == null || bytes.length == 0) {
                        onFailure(-1001, null);
                        return;
                    }
                    environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("モランイベントトップ画像ダウンロード 成功");
                            // The bytes are cached in session data before the callback runs, so
                            // the callback and later screens see the same image.
                            gameData.sessionData.grokeEventImage = bytes;
                            callback.onSuccess(bytes);
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, byte[] responseBody) {
                    environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(String.format("モランイベントトップ画像ダウンロード 失敗 %s", url));
                            callback.onError();
                        }
                    });
                }
            };
            rootStage.connectionManager.post(onMemoryDownloader);
        } else {
            Logger.debug("Groke Event is empty. Skip download top image.");
            callback.onError();
        }
    }
}
