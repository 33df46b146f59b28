/*
 * Handles the roulette draws: loading the list of available roulettes, charging and running
 * single, multiple or ticket draws, and tracking which roulettes have been displayed or notified.
 * A draw is charged locally first, then the full save state (user data, tiles, home data and
 * detail copies) is packed into one request. Server replies are handled on the game thread, where
 * the session roulette list is replaced and re-sorted by priority before the caller's callback
 * runs. All methods are static and share state only through the session data and user data reached
 * from GameData or RootStage. A session flag records whether a draw left event points waiting to
 * be received.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.deco.RouletteList;
import com.quatera.moo.api.deco.RouletteRun;
import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.api.deco.model.RouletteListReq;
import com.quatera.moo.api.deco.model.RouletteListRes;
import com.quatera.moo.api.deco.model.RouletteReq;
import com.quatera.moo.api.deco.model.RouletteRes;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.grokeevent.model.GrokeEventStatus;

import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class RouletteManager {

    /**
     * Convenience overload whose callback does nothing on either outcome.
     */
    public static void fetch(RootStage rootStage) {
        fetch(rootStage, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * The one Runnable is used for both the success and the failure path, so callers that only
     * need to know the request finished can pass a single action.
     */
    public static void fetch(RootStage rootStage, Runnable onSuccessFailure) {
        fetch(rootStage, onSuccessFailure, onSuccessFailure);
    }

    /**
     * Sends the list request and, on success, rebuilds the session roulette list and prunes stale
     * progress on the game thread before running onSuccess.
     */
    public static void fetch(final RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
        RouletteListReq req = new RouletteListReq();
        req.code = rootStage.gameData.coreData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.targetType = rootStage.environment.getOS();
        req.clientVersion = rootStage.environment.getAppVersion();
        RouletteList rouletteList = new RouletteList("https://api.example/c/deco/rlist", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final RouletteListRes response) {
                super.onSuccess(response);
                // The list and progress maps are game state, so they are changed on the game
                // thread rather than on the thread that delivers the response.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        updateRouletteList(rootStage, response.rouletteList);
                        removeOldRouletteInfo(rootStage, response.rouletteList);
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int httpStatus, byte[] responseBytes) {
                onFailure.run();
            }
        };
        rootStage.connectionManager.post(rouletteList);
    }

    /**
     * Replaces the session list with the server array and sorts it in ascending priority, so
     * priorities 3, 1, 2 end up ordered 1, 2, 3; later code such as updateDisplayedRoulettes
     * depends on this order.
     */
    private static void updateRouletteList(RootStage rootStage, Roulette[] rouletteList) {
        rootStage.gameData.sessionData.rouletteList.clear();
        rootStage.gameData.sessionData.rouletteList.addAll(rouletteList);

        Logger.debug("RouletteList:" + rootStage.gameData.sessionData.rouletteList.toString());

        rootStage.gameData.sessionData.rouletteList.sort(new Comparator<Roulette>() {
            @Override
            public int compare(Roulette o1, Roulette o2) {
                return o1.priority - o2.priority;
            }
        });
    }

    /**
     * Drops saved draw progress for roulettes the server no longer lists, while keeping progress
     * for completed roulettes even if they are gone from the list.
     */
    private static void removeOldRouletteInfo(RootStage rootStage, Roulette[] rouletteList) {
        Iterator<Map.Entry<String, Integer>> it = rootStage.gameData.userData.collection_data.roulette_progress.entrySet().iterator();
        while (it.hasNext()) {
            String rouletteId = it.next().getKey();
            if (CollectionManager.isRouletteComplete(rootStage.gameData, rouletteId)) {
                //コンプリート済みなら削除しない
                continue;
            }

            boolean isNotFound = true;
            for (Roulette r : rouletteList) {
                if (rouletteId.equals(r.id)) {
                    isNotFound = false;
                }
            }
            if (isNotFound) {
                Logger.debug("remove roulette: " + rouletteId);
                // Removing through the iterator is what allows entries to be deleted while the map
                // is being walked.
                it.remove();
            }
        }
    }

    public static void runSingle(RootStage rootStage, Roulette roulette, RouletteCallback callback) {
        runInternal(rootStage, new RouletteRunData(roulette, 1, calcSingleCost(roulette), RouletteRunData.CostType.RUBY), callback);
    }

    /**
     * The first-draw price applies only when firstUnit is positive, is not above unit, and the
     * roulette has not been executed. For example, with unit 50 and firstUnit 10 the cost is 10
     * while executed is 0, and 50 after that; with firstUnit 60 it is always 50.
     */
    public static int calcSingleCost(Roulette roulette) {
        if (roulette.firstUnit <= 0) {
            return roulette.unit;
        }

        if (roulette.unit < roulette.firstUnit) {
            return roulette.unit;
        }

        if (roulette.executed != 0) {
            return roulette.unit;
        }

        return roulette.firstUnit;
    }

    /**
     * A multiple draw gives this many results, while calcMultipleCost charges five units for them.
     */
    public static final int MULTI_ROULETTE_TIMES = 6;

    public static void runMultiple(RootStage rootStage, Roulette roulette, RouletteCallback callback) {
        runInternal(rootStage, new RouletteRunData(roulette, MULTI_ROULETTE_TIMES, calcMultipleCost(roulette), RouletteRunData.CostType.RUBY), callback);
    }

    /**
     * For example, unit 50 costs 250 for the six draws of a multiple run.
     */
    public static int calcMultipleCost(Roulette roulette) {
        return roulette.unit * 5;
    }

    /**
     * Ticket draws cost no rubies; runInternal takes roulette.ticket tickets instead.
     */
    public static void runTicket(RootStage rootStage, Roulette roulette, RouletteCallback callback) {
        runInternal(rootStage, new RouletteRunData(roulette, 1, 0, RouletteRunData.CostType.TICKET), callback);
    }

    /**
     * Charges the cost, updates progress and event points, then sends the draw together with a
     * snapshot of the whole save state. Any serialization failure reports onFailure and returns
     * without sending a request.
     */
    private static void runInternal(final RootStage rootStage, final RouletteRunData data, final RouletteCallback callback) {
        // ガチャに関わる処理
        final ApiCause cause = new ApiCause(ApiCause.CauseType.ROULETTE, "roulette_id=" + data.roulette.id);
        cause.id = data.roulette.id;

        switch (data.type) {
            case RUBY:
                UserDataManager.addRuby(rootStage.gameData, -data.ruby, cause);
                break;
            case TICKET:
                UserDataManager.addTicket(rootStage.gameData, TicketType.roulette, -data.roulette.ticket, cause);
                break;
            default:
                callback.onFailure();
                return;
        }

        // ガチャ回数の更新
        CollectionManager.addRouletteProgress(rootStage.gameData, data.roulette.id, data.count);

        // Add ranking event point
        addRankingEventPoint(rootStage.gameData, data);

        // sync time
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();

        // ガチャリクエストの生成
        RouletteReq req = new RouletteReq();
        req.code = rootStage.gameData.coreData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.rouletteId = data.roulette.id;
        req.count = data.count;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();
        req.coreData = new CoreData(rootStage.gameData.coreData);

        // Set User Data
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // save_version must be set before serializing so the uploaded user data carries the
            // running app version.
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            req.userData = ZlibUtils.deflate(objectMapper.writeValueAsString(rootStage.gameData.userData).getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onFailure();
            return;
        }

        // Set Tiles Data
        try {
            String jsonTiles = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(rootStage.gameData));
            int saveMode = rootStage.saveDataManager.getCurrentSaveMode(rootStage.gameData);

            // Save mode 0 sends the tiles as tiles and mode 1 as islandTiles; any other mode
            // throws IllegalStateException, which this IOException handler does not catch.
            if (saveMode == 0) {
                req.tiles = ZlibUtils.deflate(jsonTiles.getBytes(ApiConstants.UTF8));
            } else if (saveMode == 1) {
                req.islandTiles = ZlibUtils.deflate(jsonTiles.getBytes(ApiConstants.UTF8));
            } else {
                throw new IllegalStateException("RouletteManager:不正なセーブモード");
            }

            req.saveMode = saveMode;
            Logger.debug("Roulette:saveMode=" + saveMode);

        } catch (IOException e) {
            Logger.debug("tiles parse error:", e);
            callback.onFailure();
            return;
        }

        // Home data is optional and is left out of the request when absent.
        if (rootStage.gameData.homeData != null) {
            try {
                req.homeData = ZlibUtils.deflate(rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData).getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("homeData parse error:", e);
                callback.onFailure();
                return;
            }
        }

        // add details
        req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);

        // add coupon details
        req.couponDetails = SaveDataManager.getCouponDetailsCopy(rootStage.gameData);

        // add video watch histories
        req.videoWatchHistories = SaveDataManager.getVideoWatchHistoriesCopy(rootStage.gameData);

        // 実行
        RouletteRun runCommand = new RouletteRun(buildUrl(data), req, rootStage.gameData.sessionData) {
            // Set by onFailure so getResultState reports a network error for this request even
            // when the HTTP layer itself saw none.
            private boolean error = false;

            @Override
            public HttpClient.ResultState getResultState() {
                HttpClient.ResultState state = super.getResultState();
                // Keeps the maintenance, retry and retry-count values from the parent state and
                // only widens the network-error flag.
                return new HttpClient.ResultState(state.isNetworkError() || error, state.getMaintenanceRes(), state.isRetry(), state.getRetryCount());
            }

            @Override
            public void onSuccess(RouletteRes response) {
                super.onSuccess(response);
                receive(rootStage, data, response, callback);
            }

            @Override
            public void onFailure(int httpStatus, byte[] responseBytes) {
                super.onFailure(httpStatus, responseBytes);
                error = true;
                callback.onFailure();
            }
        };

        // setup grokeEventPoint
        setGrokeEventPoint(rootStage.gameData, false);
        rootStage.connectionManager.post(runCommand);
    }

    /**
     * Ticket draws go to the ticket endpoint; every other cost type uses the ruby endpoint.
     */
    private static String buildUrl(final RouletteRunData data) {
        String api;
        switch (data.type) {
            case TICKET:
                api = "c/deco/roulettes/ticket";
                break;
            default:
                api = "c/deco/roulette";
                break;
        }
        return "https://api.example/" + api;
    }

    /**
     * Applies the draw result on the game thread; items reach the caller only after InfoManager
     * has accepted the received decorations and coupons.
     */
    private static void receive(final RootStage rootStage, final RouletteRunData data, final RouletteRes response, final RouletteCallback callback) {
        // ガチャの結果を受け取る
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                if (response.grokeCurrentPoint != 0) {
                    setGrokeEventPoint(rootStage.gameData, true);
                    rootStage.gameData.sessionData.grokeEvent.point = response.grokeCurrentPoint;
                }

                // Only the list is refreshed here; stale progress is pruned only by fetch.
                RouletteManager.updateRouletteList(rootStage, response.rouletteList);

                InfoManager.receiveRouletteDecos(rootStage, data.ruby, data.roulette, response.coupons, new InfoManager.InfoCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess(response.items);
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Records the first three roulettes of the priority-sorted session list as displayed. With
     * five roulettes, counts 0, 1 and 2 are added and the loop stops when count reaches 3; fewer
     * than three adds them all.
     */
    public static void updateDisplayedRoulettes(RootStage rootStage) {
        rootStage.gameData.userData.displayed_roulettes.clear();

        int count = 0;
        for (Roulette roulette : rootStage.gameData.sessionData.rouletteList) {
            if (count > 2) {
                break;
            }
            rootStage.gameData.userData.displayed_roulettes.add(roulette.id);
            count++;
        }
        // Marks the save data as changed so the new displayed list is persisted.
        rootStage.gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Returns true when every current roulette id is in displayed_roulettes, including when the
     * list is empty.
     */
    public static boolean isAllRoulettesDisplayed(final GameData gameData) {
        for (Roulette roulette : gameData.sessionData.rouletteList) {
            if (!gameData.userData.displayed_roulettes.contains(roulette.id)) {
                return false;
            }
        }
        return true;
    }

    private RouletteManager() {
    }

    /**
     * Per-draw parameters: the number of results, the ruby price (0 for ticket draws) and how the
     * draw is paid for.
     */
    private static class RouletteRunData {
        private final Roulette roulette;
        private final int count;
        private final int ruby;
        private final CostType type;

        private enum CostType {
            RUBY,
            TICKET
        }

        private RouletteRunData(Roulette roulette, int count, int ruby, CostType type) {
            this.roulette = roulette;
            this.count = count;
            this.ruby = ruby;
            this.type = type;
        }
    }

    public interface RouletteCallback {
        void onSuccess(Item[] items);

        void onFailure();
    }

    /**
     * A second notification for the same roulette replaces the earlier time.
     */
    public static void updateNotifiedRoulettes(GameData gameData, String rouletteId, long notifyAt) {
        gameData.userData.notified_roulettes.put(rouletteId, notifyAt);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Removes notification entries whose roulette has ended or whose notification time has not been reached yet.
     */
    public static void removeNotNotifiedRoulette(final GameData gameData) {
        // Ids are collected first and removed after the loop, because removing from
        // notified_roulettes while walking its entry set would break the iteration.
        final Array<String> idList = new Array<>();
        long now = System.currentTimeMillis();

        for (Map.Entry<String, Long> entry : gameData.userData.notified_roulettes.entrySet()) {
            final String id = entry.getKey();
            boolean isExist = false;
            for (Roulette r : gameData.sessionData.rouletteList) {
                if (id.equals(r.id)) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                // roulette has ended
                Logger.debug("RouletteNotification/Remove(ended) id:" + id);
                idList.add(id);
            } else if (now < entry.getValue()) {
                // not notified yet
                Logger.debug("RouletteNotification/Remove(not notified) id:" + id);
                idList.add(id);
            } else {
                // already notified
                Logger.debug("RouletteNotification/Retain(notified) id:" + id);
            }
        }

        for (String id : idList) {
            gameData.userData.notified_roulettes.remove(id);
        }

        // The save flag is set even when no entry was removed.
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Ticket draws earn no ranking points; ruby draws add the same amount to both the ranking
     * score and the event-point milestone.
     */
    private static void addRankingEventPoint(GameData gameData, RouletteRunData rouletteData) {
        if (rouletteData.type == RouletteRunData.CostType.TICKET) {
            return;
        }

        final int eventPoint = getRankingEventPoint(gameData, rouletteData);
        final long now = System.currentTimeMillis();
        RankingEventManager.addRankingPoint(gameData, now, eventPoint);
        RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.EVENT_POINT, 0, eventPoint, null);
    }

    /**
     * The amounts always come from RankingEvent: a single draw earns 20 and any other count, such
     * as the 6 of a multiple draw, earns 100.
     */
    private static int getRankingEventPoint(GameData gameData, RouletteRunData data) {
        int eventPoint;
        if (data.count == 1) {
            eventPoint = EventType.RankingEvent.getEventPointsByRunningSingle();
        } else {
            eventPoint = EventType.RankingEvent.getEventPointsByRunningMultile();
        }

        return eventPoint;
    }

    /**
     * A running ranking event takes precedence over a groke event when both are active.
     */
    public static EventType getCurrentEvent(GameData gameData) {
        final long now = System.currentTimeMillis();

        if (isRankingEventInSession(gameData, now)) {
            return EventType.RankingEvent;
        } else if (isGrokeEventInSession(gameData, now)) {
            return EventType.GrokeEvent;
        } else {
            return EventType.None;
        }

    }

    private static boolean isRankingEventInSession(GameData gameData, final long now) {
        return RankingEventManager.getEventStatus(gameData, now) == RankingEventManager.RankingEventStatus.EVENT;
    }

    /**
     * A locked groke event counts as not running, whatever its stored status.
     */
    private static boolean isGrokeEventInSession(GameData gameData, final long now) {
        if (!GrokeEventManager.isUnlockedGrokeEvent(gameData)) {
            return false;
        }

        GrokeEventStatus status = GrokeEventManager.calcGrokeEventStatus(GrokeEventDataManager.getGrokeEvent(gameData));

        return status == GrokeEventStatus.EVENT;
    }

    /**
     * Each constant holds the points earned for a single draw and for a multiple draw; None earns
     * nothing.
     */
    public enum EventType {
        None(0, 0),
        RankingEvent(20, 100),
        GrokeEvent(40, 200);


        private int eventPointsRunningSingle;
        private int eventPointsRunningMultile;

        EventType(int eventPointsRunningSingle, int eventPointsRunningMultile) {
            this.eventPointsRunningSingle = eventPointsRunningSingle;
            this.eventPointsRunningMultile = eventPointsRunningMultile;
        }

        public int getEventPointsByRunningSingle() {
            return eventPointsRunningSingle;
        }

        public int getEventPointsByRunningMultile() {
            return eventPointsRunningMultile;
        }

    }

    /**
     * True after a draw response carried a non-zero groke point that has not yet been taken by
     * receiveGrokeEventPoint.
     */
    public static boolean hasReceivableGrokeEventPoint(GameData gameData) {
        return gameData.sessionData.hasReceivableEventPoint;
    }

    /**
     * Taking the points only clears the flag; the point value itself stays in the session's groke
     * event.
     */
    public static void receiveGrokeEventPoint(GameData gameData) {
        setGrokeEventPoint(gameData, false);
    }

    private static void setGrokeEventPoint(GameData gameData, boolean isRunning) {
        gameData.sessionData.hasReceivableEventPoint = isRunning;
    }
}
