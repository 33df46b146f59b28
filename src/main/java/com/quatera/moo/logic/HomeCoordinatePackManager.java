/*
 * Loads the list of purchasable coordinate packs from the server, buys one, and answers
 * home-screen questions about packs. Both fetch and a successful purchase replace
 * sessionData.coordinatePacks on the game thread with the server's list sorted by priority.
 * purchase deducts the price in rubies locally, then posts the pack id with a compressed snapshot
 * of user data, tiles, home data and pending histories. On success the returned coupons go through
 * InfoManager before the callback gets the home items. The remaining methods read the stored list
 * and user flags to decide whether a pack is active, new, or should be announced.
 */
package com.quatera.moo.logic;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.coordinate.CoordinateList;
import com.quatera.moo.api.coordinate.CoordinatePurchase;
import com.quatera.moo.api.coordinate.model.CoordinateItem;
import com.quatera.moo.api.coordinate.model.CoordinateListReq;
import com.quatera.moo.api.coordinate.model.CoordinateListRes;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.api.coordinate.model.CoordinatePurchaseReq;
import com.quatera.moo.api.coordinate.model.CoordinatePurchaseRes;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;

import java.io.IOException;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class HomeCoordinatePackManager {

    /**
     * On success the list is replaced and onSuccess run on the game thread; onFailure is called
     * directly in the request callback without being posted to the game thread.
     */
    public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        CoordinateListReq req = new CoordinateListReq();
        req.code = rootStage.gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();

        CoordinateList request = new CoordinateList("https://api.example/c/coordinate/list", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final CoordinateListRes res) {
                super.onSuccess(res);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCoordinateList(rootStage, res.coordinateList);
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int responseCode, byte[] responseData) {
                super.onFailure(responseCode, responseData);
                onFailure.run();
            }
        };
        rootStage.connectionManager.post(request);
    }

    /**
     * Rubies are subtracted first, so the userData serialized below already carries the reduced
     * balance and the ApiCause recorded for this pack.
     */
    public static void purchase(final RootStage rootStage, final CoordinatePack pack, final CoordinatePackCallback callback) {
        {
            ApiCause cause = new ApiCause(ApiCause.CauseType.COORDINATE, "coordinate_pack_id=" + pack.id);
            cause.id = pack.id;
            UserDataManager.addRuby(rootStage.gameData, -pack.price, cause);
        }
        // Set before coreData is placed in the request, so the request carries this device time.
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();

        final CoordinatePurchaseReq req = new CoordinatePurchaseReq();
        req.code = rootStage.gameData.coreData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.coordinatePackId = pack.id;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();
        req.coreData = new CoreData(rootStage.gameData.coreData);

        ObjectMapper mapper = new ObjectMapper();
        try {
            // save_version is written before serialization, so the uploaded user data includes the
            // current app version.
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            req.userData = ZlibUtils.deflate(mapper.writeValueAsString(rootStage.gameData.userData).getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onFailure();
            return;
        }
        try {
            // Save mode 0 fills tiles and mode 1 fills islandTiles; any other mode throws
            // IllegalStateException, which is not caught here because only IOException is handled.
            final String jsonTiles = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(rootStage.gameData));
            final int currentSaveMode = rootStage.saveDataManager.getCurrentSaveMode(rootStage.gameData);
            if (currentSaveMode == 0) {
                req.tiles = ZlibUtils.deflate(jsonTiles.getBytes(ApiConstants.UTF8));
            } else if (currentSaveMode == 1) {
                req.islandTiles = ZlibUtils.deflate(jsonTiles.getBytes(ApiConstants.UTF8));
            } else {
                throw new IllegalStateException("HomeCoordinatePackManager:不正なセーブモード");
            }
            req.saveMode = currentSaveMode;
            Logger.debug("CoordinatePurchase:saveMode=" + currentSaveMode);
        } catch (IOException e) {
            Logger.debug("tiles parse error:", e);
            callback.onFailure();
            return;
        }
        // homeData is optional; when it is null, req.homeData is left unset and the request is
        // still sent.
        if (rootStage.gameData.homeData != null) {
            try {
                req.homeData = ZlibUtils.deflate(rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData).getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("homeData parse error:", e);
                callback.onFailure();
                return;
            }
        }
        // Attaches the pending API details, coupon details and video watch histories taken from
        // SaveDataManager.
        req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        req.couponDetails = SaveDataManager.getCouponDetailsCopy(rootStage.gameData);
        req.videoWatchHistories = SaveDataManager.getVideoWatchHistoriesCopy(rootStage.gameData);
        CoordinatePurchase request = new CoordinatePurchase("https://api.example/c/coordinate/purchase", req, rootStage.gameData.sessionData) {
            // Set by onFailure so that getResultState reports a network error even when the
            // underlying state does not.
            private boolean error = false;

            @Override
            public HttpClient.ResultState getResultState() {
                HttpClient.ResultState resultState = super.getResultState();
                return new HttpClient.ResultState(
                        resultState.isNetworkError() || error,
                        resultState.getMaintenanceRes(),
                        resultState.isRetry(),
                        resultState.getRetryCount());
            }

            @Override
            public void onSuccess(CoordinatePurchaseRes res) {
                super.onSuccess(res);
                receive(rootStage, res, callback);
            }

            @Override
            public void onFailure(int responseCode, byte[] responseData) {
                super.onFailure(responseCode, responseData);
                error = true;
                callback.onFailure();
            }
        };
        rootStage.connectionManager.post(request);
    }

    /**
     * On the game thread the pack list is updated before the coupons are received, and the
     * caller's onSuccess waits for InfoManager to succeed.
     */
    private static void receive(final RootStage rootStage, final CoordinatePurchaseRes res, final CoordinatePackCallback callback) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                updateCoordinateList(rootStage, res.coordinateList);
                InfoManager.receiveCoordinatePackDecos(rootStage, res.coupons, new InfoManager.InfoCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess(res.homeItems);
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
     * Replaces the list rather than merging into it, then sorts by ascending priority, e.g.
     * priorities 3, 1, 2 end up as 1, 2, 3; an empty array leaves an empty list.
     */
    private static void updateCoordinateList(RootStage rootStage, CoordinatePack[] coordinateList) {
        rootStage.gameData.sessionData.coordinatePacks.clear();
        rootStage.gameData.sessionData.coordinatePacks.addAll(coordinateList);
        rootStage.gameData.sessionData.coordinatePacks.sort(new Comparator<CoordinatePack>() {
            @Override
            public int compare(CoordinatePack left, CoordinatePack right) {
                return left.priority - right.priority;
            }
        });
        Logger.debug("CoordinatePacks:" + rootStage.gameData.sessionData.coordinatePacks.toString());
    }

    /**
     * Dates are in seconds and are converted to milliseconds, with 60000 ms added to the end; e.g.
     * start 100 and end 200 make the pack active for now in [100000, 260000). One matching pack is
     * enough, and an empty list gives false.
     */
    public static boolean hasCoordinatePack(final GameData gameData, final long now) {
        for (CoordinatePack pack : gameData.sessionData.coordinatePacks) {
            long startDate = TimeUnit.SECONDS.toMillis(pack.startDate);
            long endDate = TimeUnit.SECONDS.toMillis(pack.endDate) + 60000L;
            if (startDate <= now && now < endDate) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the announcement has not been shown yet, the feature is unlocked and some
     * pack is active at now.
     */
    public static boolean shouldShowHomeCoordinatePackDialogInHome(GameData gameData, long now) {
        if (gameData.userData.home_coordinate_pack_announcement) {
            return false;
        } else if (!isUnlocked(gameData)) {
            return false;
        } else if (!hasCoordinatePack(gameData, now)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both story entries 28 and 29 must have progress of at least 100.
     */
    public static boolean isUnlocked(GameData gameData) {
        if (UserDataManager.getStoryProgress(gameData, 28) < 100) {
            return false;
        } else if (UserDataManager.getStoryProgress(gameData, 29) < 100) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Also marks the session's save data as modified, alongside the announcement flag.
     */
    public static void saveHomeCoordinatePackDialogAnnouncement(GameData gameData) {
        gameData.userData.home_coordinate_pack_announcement = true;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * True as soon as any pack id is missing from displayed_coordinate_packs; an empty pack list
     * gives false.
     */
    public static boolean hasNewCoordinatePacks(GameData gameData) {
        for (CoordinatePack coordinatePack : gameData.sessionData.coordinatePacks) {
            if (!gameData.userData.displayed_coordinate_packs.contains(coordinatePack.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * onSuccess receives the homeItems from the purchase response, and onFailure covers
     * serialization, request and coupon-receipt failures.
     */
    public interface CoordinatePackCallback {
        void onSuccess(CoordinateItem[] homeItems);

        void onFailure();
    }

    public interface ItemType {
        int HOME = 1;
        int HOME_BG = 2;
    }
}
