/*
 * Keeps a player's save data in step between the game and a remote server, and keeps a small
 * encrypted record of the account on the device. Creating an account serializes freshly
 * initialized user data and tiles to JSON, deflates them and posts a begin request. The returned
 * code and uuid go into the local record, and a session request then leads to a login that
 * rebuilds user data, tiles and session state from the response. Later saves send user data, the
 * tiles chosen by the session's save mode, optional home data and the pending detail lists, which
 * the static helpers drain under locks. Results reach the caller through SaveDataCallback, with -1
 * used for local serialization, parsing or storage failures.
 */
package com.quatera.moo.framework;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.zafarkhaja.semver.Version;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.common.model.ErrorRes;
import com.quatera.moo.api.user.GameBegin;
import com.quatera.moo.api.user.Login;
import com.quatera.moo.api.user.RubyInfo;
import com.quatera.moo.api.user.SessionBegin;
import com.quatera.moo.api.user.Update;
import com.quatera.moo.api.user.model.GameBeginReq;
import com.quatera.moo.api.user.model.GameBeginRes;
import com.quatera.moo.api.user.model.LoginReq;
import com.quatera.moo.api.user.model.LoginRes;
import com.quatera.moo.api.user.model.RubyInfoReq;
import com.quatera.moo.api.user.model.RubyInfoRes;
import com.quatera.moo.api.user.model.SessionBeginReq;
import com.quatera.moo.api.user.model.SessionBeginRes;
import com.quatera.moo.api.user.model.UpdateReq;
import com.quatera.moo.api.user.model.UpdateRes;
import com.quatera.moo.component.dialog.ForceUpdateDialog;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.ApiDetail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.CouponDetail;
import com.quatera.moo.entity.FirstPurchase;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.VideoWatchHistory;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.CryptoUtil;
import com.quatera.moo.logic.FirstPurchaseCampaignManager;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.StorageUtil;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.ZlibUtils;
import com.quatera.moo.scene.ruby.UpdateNoRepeat;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

public class SaveDataManager {

    /**
     * Appends under the list's own lock and, in the same block, drops ticketHistoriesCache so that
     * the cache is rebuilt after the list changes.
     */
    public static void addApiDetails(GameData gameData, ApiDetail apiDetail) {
        synchronized (gameData.sessionData.apiDetails) {
            gameData.sessionData.apiDetails.add(apiDetail);
            // キャッシュを無効化
            gameData.sessionData.ticketHistoriesCache = null;
        }
    }

    /**
     * Drains the pending API details. The snapshot is a fixed-size list over the array returned by
     * toArray, so clearing the live list afterwards leaves it intact. Holding the lock for both
     * steps means no detail added by addApiDetails can slip in between the copy and the clear and
     * be dropped.
     */
    public static List<ApiDetail> getApiDetailsCopy(GameData gameData) {
        synchronized (gameData.sessionData.apiDetails) {
            List copiedObj = Arrays.asList(gameData.sessionData.apiDetails.toArray());
            gameData.sessionData.apiDetails.clear();
            return copiedObj;
        }
    }

    /**
     * Same lock-per-list pattern as addApiDetails, without any cache to reset.
     */
    public static void addCouponDetails(GameData gameData, CouponDetail couponDetail) {
        synchronized (gameData.sessionData.couponDetails) {
            gameData.sessionData.couponDetails.add(couponDetail);
        }
    }

    /**
     * Drains coupon details the same way as getApiDetailsCopy, with the copy and the clear done
     * under one lock.
     */
    public static List<CouponDetail> getCouponDetailsCopy(GameData gameData) {
        synchronized (gameData.sessionData.couponDetails) {
            List copiedObj = Arrays.asList(gameData.sessionData.couponDetails.toArray());
            gameData.sessionData.couponDetails.clear();
            return copiedObj;
        }
    }

    public static void addVideoWatchHistory(GameData gameData, VideoWatchHistory videoWatchHistory) {
        synchronized (gameData.sessionData.videoWatchHistories) {
            gameData.sessionData.videoWatchHistories.add(videoWatchHistory);
        }
        // The flag is set outside the lock. It marks the save as changed, so the next sendSaveData
        // posts a request instead of reporting success straight away.
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Drains watch histories like getApiDetailsCopy. The update paths place the result in
     * UpdateReq.videoWatchHistories.
     */
    public static List<VideoWatchHistory> getVideoWatchHistoriesCopy(final GameData gameData) {
        synchronized (gameData.sessionData.videoWatchHistories) {
            final List copiedObj = Arrays.asList(gameData.sessionData.videoWatchHistories.toArray());
            gameData.sessionData.videoWatchHistories.clear();
            return copiedObj;
        }
    }

    /**
     * Completion hook for the save and login flows. onFailure receives -1 for local serialization,
     * parsing or storage errors, an error code from the request classes, or
     * ApiConstants.SUSPEND_SENDING while sending is paused.
     */
    public interface SaveDataCallback {

        void onSuccess();

        void onFailure(int reason);
    }

    /**
     * Relative path of the encrypted local record. StorageUtil also keeps a backup for it, which
     * getLocalData reads when isBackup is true.
     */
    private static final String LOCAL_SAVE_FILE_PATH = "save/savedata.dat";

    /**
     * One mapper shared by every JSON conversion in this class; only login's failure handler
     * builds its own.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Creates a new account on the server. User and tile data are initialized, serialized and
     * deflated into a GameBeginReq, and on success the server-issued code and uuid are stored and
     * persisted before the session and login chain runs. A failed conversion calls onFailure(-1)
     * without posting any request.
     */
    public void beginGame(final RootStage rootStage, final SaveDataCallback callback) {
        UserDataManager.initUserData(rootStage.gameData);
        String tiles;
        try {
            TileUtil.initTileWithMapData(rootStage.gameData);
            tiles = tileDataToJson(rootStage.gameData.tiles);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            callback.onFailure(-1);
            return;
        }
        String userdata;
        try {
            // save_version is stamped with the running app version before serializing, so the
            // server copy records which client wrote it. isValidSaveDataVersion later compares
            // against this value.
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            userdata = userDataToJson(rootStage.gameData.userData);
        } catch (IOException e) {
            Logger.debug("convert error userData", e);
            callback.onFailure(-1);
            return;
        }
        final GameBeginReq gameBeginReq = new GameBeginReq();
        gameBeginReq.os = rootStage.environment.getOS();
        gameBeginReq.osDetail = rootStage.environment.getOsDetail();
        gameBeginReq.lang = rootStage.gameData.sessionData.lang;
        gameBeginReq.clientVersion = rootStage.environment.getAppVersion();
        // Both payloads are UTF-8 JSON compressed with zlib; login reverses this with
        // ZlibUtils.inflate before parsing.
        gameBeginReq.tiles = ZlibUtils.deflate(tiles.getBytes(ApiConstants.UTF8));
        gameBeginReq.userdata = ZlibUtils.deflate(userdata.getBytes(ApiConstants.UTF8));

        final GameBegin gameBegin = new GameBegin("https://api.example/x/user/begin", gameBeginReq) {

            @Override
            public void onSuccess(GameBeginRes response) {
                super.onSuccess(response);
                // code and uuid must be in localSaveData before sessionAndLogin runs, because both
                // the session request and the login request read them from there.
                rootStage.gameData.localSaveData.code = response.code;
                rootStage.gameData.localSaveData.uuid = response.uuid;
                try {
                    // Persisting with a backup before logging in keeps the new account's
                    // identifiers on the device from this point on. If the write throws, the flow
                    // stops with onFailure(-1) and login is not attempted.
                    saveLocalData(rootStage.gameData.localSaveData, true);
                } catch (Exception e) {
                    Logger.debug("save fail", e);
                    callback.onFailure(-1);
                    return;
                }

                // login
                sessionAndLogin(rootStage, callback);
            }

            @Override
            public void onFailure(int errorCode, byte[] errorObj) {
                super.onFailure(errorCode, errorObj);
                // The error code is passed through to the caller unchanged.
                callback.onFailure(errorCode);
            }
        };
        rootStage.connectionManager.post(gameBegin);
    }

    /**
     * Resets user data and tiles locally and marks the local record with user_data_delete, without
     * any network request. The serialized strings are built only to check that conversion works;
     * an empty result means it failed.
     */
    public void deleteAndCreateUserData(final RootStage rootStage, final SaveDataCallback callback) {
        // region ユーザーデータ削除
        UserDataManager.initUserData(rootStage.gameData);
        String tiles = createInitedTile(rootStage);
        if(tiles.isEmpty()) {
            callback.onFailure(-1);
            return;
        }
        String userdata = createInitedUserData(rootStage);
        if (userdata.isEmpty()) {
            callback.onFailure(-1);
            return;
        }
        // endregion

        rootStage.gameData.localSaveData.user_data_delete = true;
        // Persists the flag with a backup through saveLocalData, which logs a storage error and
        // returns false rather than throwing.
        rootStage.saveDataManager.saveLocalData(rootStage.gameData);
        callback.onSuccess();
    }

    /**
     * Like beginGame, this creates a fresh server account from newly initialized data, but it does
     * not log in afterwards. Both outcomes are handed to the game thread before the callback runs.
     */
    public void createUserForModelChange(final RootStage rootStage, final SaveDataCallback callback) {
        UserDataManager.initUserData(rootStage.gameData);
        // An empty string is how createInitedTile and createInitedUserData report a conversion
        // error; Jackson never writes an empty string for an array or object.
        String tiles = createInitedTile(rootStage);
        if(tiles.isEmpty()) {
            callback.onFailure(-1);
            return;
        }
        String userdata = createInitedUserData(rootStage);
        if (userdata.isEmpty()) {
            callback.onFailure(-1);
            return;
        }
        GameBeginReq gameBeginReq = createGameBeginRequest(rootStage, tiles, userdata);

        final GameBegin gameBegin = new GameBegin("https://api.example/x/user/begin", gameBeginReq) {

            @Override
            public void onSuccess(final GameBeginRes beginRes) {
                super.onSuccess(beginRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code and uuid are updated here; unlike beginGame, this method
                        // writes nothing to storage.
                        rootStage.gameData.localSaveData.code = beginRes.code;
                        rootStage.gameData.localSaveData.uuid = beginRes.uuid;
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, byte[] errorObj) {
                super.onFailure(errorCode, errorObj);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(errorCode);
                    }
                });
            }
        };
        rootStage.connectionManager.post(gameBegin);
    }

    // region create data
    private String createInitedTile(RootStage rootStage) {
        // Resets tiles from map data and serializes them. It returns an empty string instead of
        // throwing, so callers can test the result with isEmpty.
        try {
            TileUtil.initTileWithMapData(rootStage.gameData);
            return tileDataToJson(rootStage.gameData.tiles);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            return "";
        }
    }

    private String createInitedUserData(RootStage rootStage) {
        // Stamps save_version with the app version and then serializes. Like createInitedTile, it
        // maps an IOException to an empty string.
        try {
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            return userDataToJson(rootStage.gameData.userData);
        } catch (IOException e) {
            Logger.debug("convert error userData", e);
            return "";
        }
    }

    private GameBeginReq createGameBeginRequest(RootStage rootStage, String tiles, String userdata) {
        // Builds the same request that beginGame assembles inline: platform, language and client
        // version, plus the two JSON strings encoded as UTF-8 and zlib-deflated.
        final GameBeginReq gameBeginReq = new GameBeginReq();
        gameBeginReq.os = rootStage.environment.getOS();
        gameBeginReq.osDetail = rootStage.environment.getOsDetail();
        gameBeginReq.lang = rootStage.gameData.sessionData.lang;
        gameBeginReq.clientVersion = rootStage.environment.getAppVersion();
        gameBeginReq.tiles = ZlibUtils.deflate(tiles.getBytes(ApiConstants.UTF8));
        gameBeginReq.userdata = ZlibUtils.deflate(userdata.getBytes(ApiConstants.UTF8));
        return gameBeginReq;
    }
    // endregion

    private void sessionAndLogin(final RootStage rootStage, final SaveDataCallback callback) {
        // Used after account creation. It queues the session request with chain, while
        // loadSaveData starts the same request with post.
        SessionBegin sessionBegin = createLoginSessionBegin(rootStage, callback);
        rootStage.connectionManager.chain(sessionBegin);
    }

    private void login(final RootStage rootStage, final SessionBeginRes response, final SaveDataCallback callback) {
        // Login identifies the account by the code and uuid held in localSaveData, so both must be
        // set before this runs. The session response passed in is not read here.
        final LoginReq req = new LoginReq();
        req.code = rootStage.gameData.localSaveData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.targetType = rootStage.environment.getOS();
        req.clientVersion = rootStage.environment.getAppVersion();
        req.deviceTime = System.currentTimeMillis();
        req.osDetail = rootStage.environment.getOsDetail();
        req.lang = rootStage.gameData.sessionData.lang;

        final Login login = new Login("https://api.example/c/user/login", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final LoginRes response) {
                super.onSuccess(response);
                // The response's core data is wrapped in a new CoreData and replaces the current
                // one before any payload is parsed.
                rootStage.gameData.coreData = new CoreData(response.coreData);
                // ユーザーデータを反映
                try {
                    // Each server payload is zlib data holding UTF-8 JSON. Any inflate or parse
                    // error stops the login with onFailure(-1), and fields replaced earlier in
                    // this handler keep their new values.
                    byte[] bytes = ZlibUtils.inflate(response.userData);
                    String s = new String(bytes, ApiConstants.UTF8);
                    rootStage.gameData.userData = userDataFromJson(s);
                } catch (DataFormatException | IOException e) {
                    Logger.debug("parse error userData:", e);
                    callback.onFailure(-1);
                    return;
                }
                // タイルデータを反映
                try {
                    byte[] bytes = ZlibUtils.inflate(response.tiles);
                    String s = new String(bytes, ApiConstants.UTF8);
                    rootStage.gameData.tiles = tileDataFromJson(s);
                } catch (DataFormatException | IOException e) {
                    Logger.debug("parse error tiles", e);
                    callback.onFailure(-1);
                    return;
                }
                // 島タイルデータを反映
                if (response.islandTiles != null && response.islandTiles.length != 0) {
                    try {
                        byte[] bytes = ZlibUtils.inflate(response.islandTiles);
                        String s = new String(bytes, ApiConstants.UTF8);
                        rootStage.gameData.nyoroIslandTiles = tileDataFromJson(s);
                    } catch (DataFormatException | IOException e) {
                        Logger.debug("parse error tiles", e);
                        callback.onFailure(-1);
                        return;
                    }
                } else {
                    rootStage.gameData.nyoroIslandTiles = null;
                }

                // セッション変数に保存
                rootStage.gameData.sessionData.clear();
                // sessionData is cleared only after all payloads have parsed. It is then refilled
                // from the response: ruby data, mail list, update interval and minimum version.
                try {
                    rootStage.gameData.sessionData.rubyHolder.load(response);
                } catch (Exception e) {
                    Logger.debug("ruby.json load error:", e);
                    callback.onFailure(-1);
                    return;
                }
                InfoManager.refreshMailList(rootStage.gameData, response.mailList);
                // The server's update interval is accepted only between 30 and 120 seconds
                // inclusive; anything else falls back to 30. So 45 stays 45, while 10 and 300 both
                // become 30.
                boolean isValid = 30 <= response.updateInterval && response.updateInterval <= 120;
                if(isValid) {
                    rootStage.gameData.sessionData.updateIntervalSec = response.updateInterval;
                } else {
                    rootStage.gameData.sessionData.updateIntervalSec = 30;
                }

                // 初回購入キャンペーンの受け取り済み判定を行う
                FirstPurchase firstPurchase = rootStage.gameData.userData.firstPurchase;
                // Whether the first-purchase bonus counts as received is derived from the user's
                // FirstPurchase record together with the server's last ruby charge time.
                firstPurchase.purchased = FirstPurchaseCampaignManager.hasReceivedFirstPurchaseBonus(
                        firstPurchase, response.rubyLastCharged);

                // ローカルセーブデータ保存
                rootStage.gameData.localSaveData.created_time = response.createdTime;
                // Server timestamps are copied into the local record and written with a backup.
                // saveLocalData returns false on error, and the login continues either way.
                rootStage.gameData.localSaveData.last_charge = response.lastCharged;
                rootStage.gameData.localSaveData.ruby_last_charged = response.rubyLastCharged;
                saveLocalData(rootStage.gameData);

                rootStage.gameData.sessionData.minimumVersion = response.minimumVersion;

                // serverTime is read from the device clock. It is used both for the bingo login
                // count and as last_login, and the bingo check runs before last_login is
                // overwritten.
                long serverTime = System.currentTimeMillis();
                BingoManager.addLoginCountIfShouldAddCount(rootStage, serverTime);

                rootStage.gameData.userData.last_login = serverTime;

                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, byte[] errorObj) {
                super.onFailure(errorCode, errorObj);
                // A null error body becomes an empty string. Any text Jackson cannot parse is
                // logged, and the freshly built ErrorRes stays in place.
                String errorObjStr = "";
                if (errorObj != null) {
                    errorObjStr = new String(errorObj, ApiConstants.UTF8);
                }
                ObjectMapper objectMapper = new ObjectMapper();
                ErrorRes errorRes = new ErrorRes();
                try {
                    errorRes = objectMapper.readValue(errorObjStr, ErrorRes.class);
                } catch (IOException e) {
                    Logger.debug("Json parse error. json["+errorObjStr+"]");
                }

                // Only the codes "91" and "98" open a dialog, each on the game thread; any other
                // or missing code shows nothing. onFailure is called with errorCode in every case.
                if(errorRes.code != null) {
                    switch (errorRes.code) {
                        case "91": //version error
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ForceUpdateDialog(rootStage).showQueue();
                                }
                            });
                            break;
                        case "98":
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog text comes from the localization keys n47title
                                    // and n47content, with empty strings passed to getText as the
                                    // fallback.
                                    String title = LocalizeHolder.INSTANCE.getText("n47title", "");
                                    String message = LocalizeHolder.INSTANCE.getText("n47content", "");
                                    new MessageDialog(rootStage, title, message) {
                                        @Override
                                        public void onOk() {
                                            // 何もしない
                                        }
                                    }.showQueue();
                                }
                            });
                            break;
                        default:
                            // 何もしない
                            break;
                    }
                }

                callback.onFailure(errorCode);
            }
        };
        rootStage.connectionManager.chain(login);
    }

    /**
     * Logs into an existing account. The session request uses the code stored in localSaveData,
     * and its success handler goes on to login.
     */
    public void loadSaveData(RootStage rootStage, SaveDataCallback callback) {
        SessionBegin sessionBegin = createLoginSessionBegin(rootStage, callback);
        rootStage.connectionManager.post(sessionBegin);
    }

    /**
     * The success handler only forwards to login. A session failure reports its error code, and
     * login is not attempted.
     */
    private SessionBegin createLoginSessionBegin(final RootStage rootStage, final SaveDataCallback callback) {
        final SessionBeginReq req = new SessionBeginReq();
        req.code = rootStage.gameData.localSaveData.code;
        return new SessionBegin("https://api.example/x/user/session", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final SessionBeginRes response) {
                super.onSuccess(response);
                login(rootStage, response, callback);
            }

            @Override
            public void onFailure(int errorCode, byte[] errorObj) {
                super.onFailure(errorCode, errorObj);
                callback.onFailure(errorCode);
            }
        };
    }

    public void sendSaveData(final RootStage rootStage) {
        // Fire-and-forget variant whose callback ignores both outcomes.
        sendSaveData(rootStage, new SaveDataCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    public void sendSaveData(final RootStage rootStage, final SaveDataCallback callback) {
        // Sending is skipped in two cases, checked in order. While isSuspensionSaveData is set,
        // the call fails with SUSPEND_SENDING, even when nothing has changed. When nothing is
        // marked modified, it reports success without a request.
        if (rootStage.gameData.sessionData.isSuspensionSaveData) {
            Logger.debug("セーブデータ送信一時停止中");
            callback.onFailure(ApiConstants.SUSPEND_SENDING);
            return;
        }

        if (!rootStage.gameData.sessionData.isModifySaveData) {
            Logger.debug("セーブデータ送信しない isModifySaveData false");
            callback.onSuccess();
            return;
        }
        update(rootStage, callback);
    }

    /**
     * Serializes the current state and posts an update. The pending detail lists are drained into
     * the request and the modified flag is cleared before posting. Anything that sets
     * isModifySaveData while the request is in flight, such as addVideoWatchHistory, therefore
     * causes another send later.
     */
    private void update(RootStage rootStage, SaveDataCallback callback) {
        String userdata;
        try {
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            userdata = userDataToJson(rootStage.gameData.userData);
        } catch (IOException e) {
            Logger.debug("convert error userData:", e);
            callback.onFailure(-1);
            return;
        }
        String tiles;
        try {
            // The tiles sent depend on saveMode: 0 serializes gameData.tiles and 1 the island
            // tiles. setupTile then puts the result in the matching request field.
            tiles = tileDataToJson(getCurrentSaveTargetTiles(rootStage.gameData));
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            callback.onFailure(-1);
            return;
        }
        //ここでクライアントの時刻を保存
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();

        // device_time is stamped just before being copied into req.coreData, so the request
        // carries the time of this send.
        final UpdateReq req = new UpdateReq();

        req.code = rootStage.gameData.localSaveData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.targetType = rootStage.environment.getOS();
        req.clientVersion = rootStage.environment.getAppVersion();
        req.coreData = new CoreData(rootStage.gameData.coreData);
        req.userData = ZlibUtils.deflate(userdata.getBytes(ApiConstants.UTF8));
        setupTile(req, tiles, rootStage.gameData);
        req.saveMode = getCurrentSaveMode(rootStage.gameData);
        // These calls empty the shared lists, and their entries are now held in this request.
        req.details = getApiDetailsCopy(rootStage.gameData);
        req.couponDetails = getCouponDetailsCopy(rootStage.gameData);
        req.videoWatchHistories = getVideoWatchHistoriesCopy(rootStage.gameData);
        Logger.debug("Update:saveMode=" + req.saveMode);


        // Home data is optional and sent only when set. A conversion error ends the update with
        // onFailure(-1) before any request is posted.
        if (rootStage.gameData.homeData != null) {
            try {
                String homedata = homeDataToJson(rootStage.gameData.homeData);
                req.homeData = ZlibUtils.deflate(homedata.getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                callback.onFailure(-1);
                return;
            }
        }

        req.deviceToken = getDeviceToken(rootStage);

        // req.eventData is the same object as userData.event_data, so setting type to 0 also
        // changes the user's event data.
        req.eventData = rootStage.gameData.userData.event_data;
        req.eventData.type = 0;

        req.rankingEventData = rootStage.gameData.userData.ranking_event_data;

        Update update = new Update("https://api.example/c/user/update", req, rootStage.gameData.sessionData) {
            // Set by onFailure. getResultState then reports a network error for this request even
            // if the base state did not.
            private boolean isError = false;

            @Override
            public HttpClient.ResultState getResultState() {
                HttpClient.ResultState resultState = super.getResultState();
                // Rebuilds the state with the network-error flag ORed with isError. Maintenance,
                // retry and retry-count values are kept as they were.
                return new HttpClient.ResultState(resultState.isNetworkError() || this.isError, resultState.getMaintenanceRes(), resultState.isRetry(), resultState.getRetryCount());
            }

            @Override
            public void onSuccess(final UpdateRes response) {
                super.onSuccess(response);
                Logger.debug("Succeeded to send save data");
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {

                        //mailListを上書き
                        InfoManager.refreshMailList(rootStage.gameData, response.mailList);

                        // A success time is recorded only here; onFailure and the reset before
                        // sending both set it to -1.
                        rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = System.currentTimeMillis();
                        PlatformServiceManager platformServiceManager = rootStage.getEnvironment().getPlatformServiceManager();
                        // An achievement is requested only when the platform service says one is
                        // due, and before the caller's onSuccess.
                        if (platformServiceManager.shouldAchieve()) {
                            // アチーブメントリクエスト
                            platformServiceManager.achieve();
                        }
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, byte[] errorObj) {
                super.onFailure(errorCode, errorObj);
                Logger.debug("Failed to send save data");
                rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
                isError = true;
                // Unlike onSuccess, this runs the callback on the thread that invoked onFailure,
                // not through runGameThread.
                callback.onFailure(errorCode);
            }
        };
        // Reset before posting: the modified flag and the ranking pointChanged flag go false, and
        // the success time goes to -1 until onSuccess sets it.
        rootStage.gameData.sessionData.isModifySaveData = false;
        rootStage.gameData.userData.ranking_event_data.pointChanged = false;
        rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
        rootStage.connectionManager.post(update);
    }

    /**
     * Refreshes the ruby and free ruby balances behind a loading screen. If the save is modified,
     * it first sends it with UpdateNoRepeat and fetches ruby info only after that succeeds;
     * otherwise it fetches straight away.
     */
    public void updateRubyInfo(final RootStage rootStage, final SaveDataCallback callback) {
        rootStage.loadingLayer.showAndInitWaitMode();
        if (rootStage.gameData.sessionData.isModifySaveData) {
            // 先にセーブデータを送信する
            String userdata;
            try {
                rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
                userdata = userDataToJson(rootStage.gameData.userData);
            } catch (IOException e) {
                Logger.debug("convert error userData:", e);
                failRubyInfo(rootStage, callback);
                return;
            }
            String tiles;
            try {
                tiles = tileDataToJson(getCurrentSaveTargetTiles(rootStage.gameData));
            } catch (IOException e) {
                Logger.debug("convert error tiles:", e);
                failRubyInfo(rootStage, callback);
                return;
            }
            String homedata;
            try {
                // Null home data is carried through as a null string and then as a null
                // req.homeData.
                homedata = rootStage.gameData.homeData != null ? homeDataToJson(rootStage.gameData.homeData) : null;
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                failRubyInfo(rootStage, callback);
                return;
            }
            //ここでクライアントの時刻を保存
            rootStage.gameData.coreData.device_time = System.currentTimeMillis();

            // Same request as update builds, without device token, event data or ranking data.
            final UpdateReq req = new UpdateReq();

            req.code = rootStage.gameData.localSaveData.code;
            req.uuid = rootStage.gameData.localSaveData.uuid;
            req.targetType = rootStage.environment.getOS();
            req.clientVersion = rootStage.environment.getAppVersion();
            req.coreData = new CoreData(rootStage.gameData.coreData);
            req.userData = ZlibUtils.deflate(userdata.getBytes(ApiConstants.UTF8));
            setupTile(req, tiles, rootStage.gameData);
            req.saveMode = getCurrentSaveMode(rootStage.gameData);
            Logger.debug("Update:saveMode=" + req.saveMode);
            req.homeData = homedata != null ? ZlibUtils.deflate(homedata.getBytes(ApiConstants.UTF8)) : null;
            req.details = getApiDetailsCopy(rootStage.gameData);
            req.couponDetails = getCouponDetailsCopy(rootStage.gameData);
            req.videoWatchHistories = getVideoWatchHistoriesCopy(rootStage.gameData);

            // The inner callback chains to updateRubyInfoInner on success and passes failures
            // straight to the caller.
            UpdateNoRepeat updateNoRepeat = new UpdateNoRepeat(rootStage, "https://api.example/c/user/update", req, rootStage.gameData.sessionData, new SaveDataCallback() {
                @Override
                public void onSuccess() {
                    updateRubyInfoInner(rootStage, callback);
                }

                @Override
                public void onFailure(int reason) {
                    callback.onFailure(reason);
                }
            });
            // Unlike update, this path leaves the ranking pointChanged flag as it is.
            rootStage.gameData.sessionData.isModifySaveData = false;
            rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
            rootStage.connectionManager.post(updateNoRepeat);
        } else {
            updateRubyInfoInner(rootStage, callback);
        }
    }

    /**
     * Calls onFailure(-1) only after the loading layer has finished hiding.
     */
    private void failRubyInfo(final RootStage rootStage, final SaveDataCallback callback) {
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(-1);
            }
        });
    }

    /**
     * Asks the server for the current balances and copies only ruby and freeRuby into coreData, on
     * the game thread. In both outcomes the callback runs after the wait screen is hidden.
     */
    private void updateRubyInfoInner(RootStage rootStage, SaveDataCallback callback) {
        final RubyInfoReq req = new RubyInfoReq();
        req.code = rootStage.gameData.localSaveData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;

        final RubyInfo rubyInfo = new RubyInfo("https://api.example/c/user/ruby", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final RubyInfoRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.coreData.ruby = response.coreData.ruby;
                        rootStage.gameData.coreData.freeRuby = response.coreData.freeRuby;

                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, byte[] errorObj) {
                super.onFailure(errorCode, errorObj);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(errorCode);
                            }
                        });
                    }
                });
            }
        };
        rootStage.connectionManager.post(rubyInfo);
    }

    //region 各種Jsonへのシリアライズ、デシリアライズ
    private String userDataToJson(UserData userData) throws IOException {
        // The serialization helpers all use the shared objectMapper and propagate its IOException.
        return objectMapper.writeValueAsString(userData);
    }

    private UserData userDataFromJson(String json) throws IOException {
        return objectMapper.readValue(json, UserData.class);
    }

    /**
     * Builds a grid of the same size in which a cell keeps a copy of its tile only when blocker
     * equals TileUtil.TILE_DECO; every other cell, including null ones, is written as null. The
     * size comes from tile.length and tile[0].length, so the first dimension must be non-empty and
     * every tile[x] at least tile[0].length long. For example, a 3x4 grid with one TILE_DECO tile
     * yields three arrays of four entries, with exactly one entry non-null.
     */
    public String tileDataToJson(TileData[][] tile) throws IOException {
        TileData[][] clearedTile = (TileData[][]) Array.newInstance(TileData.class, tile.length, tile[0].length);
        //blockしてない所だけシリアライズ
        for (int x = 0; x < clearedTile.length; x++) {
            for (int y = 0; y < clearedTile[0].length; y++) {
                if (tile[x][y] != null && tile[x][y].blocker == TileUtil.TILE_DECO) {
                    clearedTile[x][y] = new TileData(tile[x][y]);
                }
            }
        }
        return objectMapper.writeValueAsString(clearedTile);
    }

    private TileData[][] tileDataFromJson(String json) throws IOException {
        // The anonymous TypeReference subclass keeps the full TileData[][] type available to
        // Jackson despite generic erasure.
        return objectMapper.readValue(json, new TypeReference<TileData[][]>() {
        });
    }

    /**
     * Temporarily swaps homeData.rooms for copies made with copyClearBlocker, serializes, and then
     * restores the original map in finally. The caller's rooms come back even when writing throws,
     * but the passed object is altered while this runs.
     */
    public String homeDataToJson(HomeData homeData) throws IOException {
        Map<Integer, HomeRoomData> rooms = homeData.rooms;
        Map<Integer, HomeRoomData> clearedRooms = new HashMap<>();
        for (Map.Entry<Integer, HomeRoomData> key : rooms.entrySet()) {
            HomeRoomData tmpRoom = new HomeRoomData(key.getKey());
            tmpRoom.copyClearBlocker(key.getValue());
            clearedRooms.put(key.getKey(), tmpRoom);
        }
        homeData.rooms = clearedRooms;
        try {
            return objectMapper.writeValueAsString(homeData);
        } finally {
            homeData.rooms = rooms;
        }
    }

    public HomeData homeDataFromJson(String json) throws IOException {
        return objectMapper.readValue(json, HomeData.class);
    }

    private String localSaveDataToJson(LocalSaveData saveData) throws IOException {
        return objectMapper.writeValueAsString(saveData);
    }

    private LocalSaveData localSaveDataFromJson(String json) throws IOException {
        return objectMapper.readValue(json, LocalSaveData.class);
    }

    //endregion

    // region ローカルセーブデータ

    public LocalSaveData getLocalSaveData() {
        // Never throws. If both the main file and its backup fail to load, a new LocalSaveData is
        // written with a backup and returned so that startup can continue; a failed write is only
        // logged.
        try {
            return getLocalSaveDataInner();
        } catch (Exception e) {
            Logger.debug("Cannot load local savedata:");
            // 起動を妨げないために、新しく生成する
            LocalSaveData localSaveData = new LocalSaveData();
            try {
                saveLocalData(localSaveData, true);
            } catch (Exception e2) {
                Logger.debug("error save local savedata:", e2);
            }
            return localSaveData;
        }
    }

    /**
     * Reads the main file first. On any error it reads the backup and writes it back to the main
     * path with createBackup false. If the backup also fails, that exception reaches
     * getLocalSaveData.
     */
    private LocalSaveData getLocalSaveDataInner() throws Exception {
        try {
            LocalSaveData saveData = getLocalData(false);
            Logger.debug("load from savedata.dat");
            return saveData;
        } catch (Exception e) {
            LocalSaveData localData = getLocalData(true);
            Logger.debug("load from savedata.dat.bk:", e);
            saveLocalData(localData, false);
            return localData;
        }
    }

    private LocalSaveData getLocalData(boolean isBackup) throws Exception {
        // Stored bytes are AES-CFB encrypted without padding using Constants.LOCAL_SAVE_KEY, and
        // they decrypt to UTF-8 JSON.
        final byte[] encryptedSaveData = isBackup ? StorageUtil.loadFromBackup(LOCAL_SAVE_FILE_PATH) : StorageUtil.load(LOCAL_SAVE_FILE_PATH);
        final byte[] saveData = CryptoUtil.decryptByAesCfbNoPadding(encryptedSaveData, Constants.LOCAL_SAVE_KEY);
        final String json = new String(saveData, "UTF-8");
        return localSaveDataFromJson(json);
    }

    /**
     * Boolean wrapper that writes gameData.localSaveData with a backup. It turns any exception
     * into false after logging it.
     */
    public boolean saveLocalData(GameData gameData) {
        try {
            saveLocalData(gameData.localSaveData, true);
            return true;
        } catch (Exception e) {
            Logger.debug("error save local save data:", e);
            return false;
        }
    }

    /**
     * Mirror of getLocalData: JSON, then UTF-8 bytes, then encryption with the same key.
     * createBackup chooses createBackupAndSave over a plain save.
     */
    private void saveLocalData(LocalSaveData saveData, boolean createBackup) throws Exception {
        String json = localSaveDataToJson(saveData);

        final byte[] saveDataBytes = json.getBytes("UTF-8");
        final byte[] encryptedSaveData = CryptoUtil.encryptByAesCfbNoPadding(saveDataBytes, Constants.LOCAL_SAVE_KEY);

        if (createBackup) {
            StorageUtil.createBackupAndSave(LOCAL_SAVE_FILE_PATH, encryptedSaveData);
            Logger.debug("save local data and backup");
        } else {
            StorageUtil.save(LOCAL_SAVE_FILE_PATH, encryptedSaveData);
            Logger.debug("save local data");
        }
    }

    /**
     * Semantic version comparison that returns true when the client is at least the version that
     * wrote the save. Client 1.4.0 against save 1.3.9 passes, while 1.2.0 against 1.3.0 fails. A
     * version string that Version.valueOf rejects with IllegalArgumentException yields false.
     */
    public boolean isValidSaveDataVersion(GameData gameData, String clientVersion) {
        try {
            return Version.valueOf(clientVersion).greaterThanOrEqualTo(Version.valueOf(gameData.userData.save_version));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    //endregion

    public void setSaveMode(GameData gameData, int saveMode) {
        // Only 0 and 1 are accepted; setupTile and getCurrentSaveTargetTiles throw for any other
        // stored value.
        if (saveMode < 0 || saveMode > 1) {
            throw new IllegalArgumentException("不正なセーブモードの設定を検知:saveMode=" + saveMode);
        }
        gameData.sessionData.saveMode = saveMode;
    }

    private void setupTile(UpdateReq req, String tiles, GameData gameData) {
        // Mode 0 fills req.tiles and mode 1 fills req.islandTiles, leaving the other field unset.
        if (gameData.sessionData.saveMode == 0) {
            req.tiles = ZlibUtils.deflate(tiles.getBytes(ApiConstants.UTF8));
        } else if (gameData.sessionData.saveMode == 1) {
            req.islandTiles = ZlibUtils.deflate(tiles.getBytes(ApiConstants.UTF8));
        } else {
            throw new IllegalArgumentException("不正なセーブモードが設定されています:saveMode=" + gameData.sessionData.saveMode);
        }
    }

    public int getCurrentSaveMode(GameData gameData) {
        return gameData.sessionData.saveMode;
    }

    public TileData[][] getCurrentSaveTargetTiles(GameData gameData) {
        // Mode 0 selects the main tiles and mode 1 the island tiles. The island tiles may be null
        // after a login without island data.
        if (gameData.sessionData.saveMode == 0) {
            return gameData.tiles;
        } else if (gameData.sessionData.saveMode == 1) {
            return gameData.nyoroIslandTiles;
        } else {
            throw new IllegalArgumentException("不正なセーブモードが設定されています:saveMode=" + gameData.sessionData.saveMode);
        }
    }

    private String getDeviceToken(RootStage rootStage) {
        return "";
    }
}
