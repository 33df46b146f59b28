/*
 * Keeps the player's friend and friend-request lists and daily request counter, and wraps each
 * social server call. Every network method builds a request carrying the player's own code, posts
 * it through rootStage.connectionManager, and reports back to a SocialCallback. Some calls treat a
 * delivered response whose return code is not 1 as a failure, reported with status 200. fetchLists
 * chains the friend-list call before the invite-list call and stores both lists only once both
 * succeed. The garden fetches decode compressed JSON into standalone GameData objects, and the
 * methods that change saved social fields mark the save data as modified.
 */
package com.quatera.moo.scene.social;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.list.FriendList;
import com.quatera.moo.api.list.InviteList;
import com.quatera.moo.api.social.FriendApproval;
import com.quatera.moo.api.social.FriendDelete;
import com.quatera.moo.api.social.FriendFavorite;
import com.quatera.moo.api.social.FriendGarden;
import com.quatera.moo.api.social.FriendReject;
import com.quatera.moo.api.social.FriendRequest;
import com.quatera.moo.api.social.RecommendGardenList;
import com.quatera.moo.api.social.model.Friend;
import com.quatera.moo.api.social.model.FriendApprovalReq;
import com.quatera.moo.api.social.model.FriendApprovalRes;
import com.quatera.moo.api.social.model.FriendDeleteReq;
import com.quatera.moo.api.social.model.FriendDeleteRes;
import com.quatera.moo.api.social.model.FriendFavoriteReq;
import com.quatera.moo.api.social.model.FriendFavoriteRes;
import com.quatera.moo.api.social.model.FriendGardenReq;
import com.quatera.moo.api.social.model.FriendGardenRes;
import com.quatera.moo.api.social.model.FriendListReq;
import com.quatera.moo.api.social.model.FriendListRes;
import com.quatera.moo.api.social.model.FriendRejectReq;
import com.quatera.moo.api.social.model.FriendRejectRes;
import com.quatera.moo.api.social.model.FriendRequestReq;
import com.quatera.moo.api.social.model.FriendRequestRes;
import com.quatera.moo.api.social.model.InviteListReq;
import com.quatera.moo.api.social.model.InviteListRes;
import com.quatera.moo.api.social.model.RecommendGardenData;
import com.quatera.moo.api.social.model.RecommendGardenListReq;
import com.quatera.moo.api.social.model.RecommendGardenListRes;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.ZlibUtils;

import java.io.IOException;
import java.util.TimeZone;
import java.util.zip.DataFormatException;

/**
 * All members are static and work on the GameData or RootStage passed in, so the class itself
 * holds no state.
 */
public class SocialDataManager {

    /**
     * Records every code now in sessionData.friendRequestList as displayed, discarding earlier
     * records first. Codes that appear in later fetches but not here count as new in
     * getNewRequestsCount.
     */
    public static void updateDisplayedRequests(GameData gameData) {
        gameData.userData.social_data.displayedRequests.clear();
        for (Friend f : gameData.sessionData.friendRequestList) {
            gameData.userData.social_data.displayedRequests.add(f.code);
        }
        // Marks the save data as modified because displayedRequests lives in userData, not in
        // session-only data.
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * For example, three requests where two codes were recorded by updateDisplayedRequests give 1.
     * An empty array gives 0.
     */
    public static int getNewRequestsCount(GameData gameData, Array<Friend> friendRequestList) {
        int count = 0;
        for (Friend f : friendRequestList) {
            if (isNewRequest(gameData, f.code)) {
                ++count;
            }
        }
        return count;
    }

    public static boolean isNewRequest(GameData gameData, String code) {
        return !gameData.userData.social_data.displayedRequests.contains(code);
    }

    /**
     * Uses >=, so with a limit of 10 a count of 10 already returns true. It does not look at the
     * date; isDateChanged and resetRequestCount are the separate steps for a new day.
     */
    public static boolean reachedMaxCount(RootStage rootStage) {
        int maxRequestPerDay = SettingHolder.INSTANCE.getSetting().friend_request_limit;
        Logger.debug("request count " + rootStage.gameData.userData.social_data.sendRequestCount);
        return rootStage.gameData.userData.social_data.sendRequestCount >= maxRequestPerDay;
    }

    /**
     * Compares calendar days, not elapsed time. A last send at 23:50 and a check at 00:10 the next
     * day, both in the environment's time zone, give different yyyyMMdd strings and return true,
     * although only 20 minutes passed.
     */
    public static boolean isDateChanged(RootStage rootStage) {
        String FORMAT = "yyyyMMdd";
        TimeZone tz = rootStage.environment.getTimeZone();
        String lastDate = DatetimeUtils.formatDateAsMilliSec(FORMAT, tz, rootStage.gameData.userData.social_data.lastSendRequest);
        String currentDate = DatetimeUtils.formatDateAsMilliSec(FORMAT, tz, System.currentTimeMillis());
        return !(lastDate.equals(currentDate));
    }

    /**
     * Counts one more sent request toward the daily limit checked by reachedMaxCount.
     */
    public static void incrementRequestCount(GameData gameData) {
        gameData.userData.social_data.sendRequestCount++;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Sets the daily counter back to zero.
     */
    public static void resetRequestCount(GameData gameData) {
        gameData.userData.social_data.sendRequestCount = 0;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Stamps the send time with the device clock; isDateChanged later compares this value against
     * the current day.
     */
    public static void updateLastSendRequest(GameData gameData) {
        gameData.userData.social_data.lastSendRequest = System.currentTimeMillis();
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * The anonymous FriendList subclass calls super before forwarding, so the base class's own
     * handling runs first. On failure the raw response bytes are dropped and the callback gets
     * null.
     */
    private static void fetchFriends(final RootStage rootStage, final SocialCallback<FriendListRes> callback) {
        FriendListReq req = new FriendListReq();
        req.code = rootStage.gameData.coreData.code;

        String url = "https://server.example/c/list/friend";
        // Overrides the same pair of callbacks as every other network method here.
        FriendList api = new FriendList(url, req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(FriendListRes response) {
                super.onSuccess(response);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int status, byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Same shape as fetchFriends, but for the pending friend requests addressed to the player.
     */
    private static void fetchRequests(final RootStage rootStage, final SocialCallback<InviteListRes> callback) {
        InviteListReq req = new InviteListReq();
        req.code = rootStage.gameData.coreData.code;

        String url = "https://server.example/c/list/invite";
        InviteList api = new InviteList(url, req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(InviteListRes response) {
                super.onSuccess(response);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int status, byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Convenience overload with do-nothing runnables, for callers that only need
     * newFriendRequestCount refreshed.
     */
    public static void fetchRequestsCount(final RootStage rootStage) {
        fetchRequestsCount(rootStage, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Fetches the invite list only to update newFriendRequestCount. It does not replace
     * sessionData.friendRequestList, so the stored list can differ from the count until fetchLists
     * runs.
     */
    public static void fetchRequestsCount(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        SocialCallback<InviteListRes> callback = new SocialCallback<InviteListRes>() {
            @Override
            public void onSuccess(final InviteListRes response) {
                // The session field is written inside runGameThread, so the count and the caller's
                // runnable run on the game thread rather than the thread that delivered the
                // response.
                rootStage.getEnvironment().runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Array.with wraps the response array so getNewRequestsCount can iterate
                        // it. Codes already in displayedRequests are not counted.
                        int requestCount = SocialDataManager.getNewRequestsCount(rootStage.gameData, Array.with(response.userList));
                        rootStage.gameData.sessionData.newFriendRequestCount = requestCount;
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int status, InviteListRes response) {
                rootStage.getEnvironment().runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch sets the count to 0 instead of keeping a value from an
                        // earlier fetch.
                        rootStage.gameData.sessionData.newFriendRequestCount = 0;
                        onFailure.run();
                    }
                });
            }
        };
        fetchRequests(rootStage, callback);
    }

    // Fetches the friend list first, then the request list, and stores both.
    public static void fetchLists(final RootStage rootStage, final SocialCallback<InviteListRes> callback) {
        // The invite-list call starts only from this callback's onSuccess, so the two requests run
        // one after the other. If the friend list fails, no invite request is sent and both stored
        // lists keep their old contents.
        final SocialCallback<FriendListRes> friendsCallback = new SocialCallback<FriendListRes>() {

            @Override
            public void onSuccess(FriendListRes response) {
                // The friend array is captured here and held until the second response arrives, so
                // both lists are written together.
                final Friend[] friends = response.userList;
                final SocialCallback<InviteListRes> requestsCallback = new SocialCallback<InviteListRes>() {
                    @Override
                    public void onSuccess(final InviteListRes res) {
                        final Friend[] requests = res.userList;
                        // Success is delivered on the game thread, but both failure paths call
                        // callback.onFailure directly from whichever thread delivered the
                        // response.
                        rootStage.getEnvironment().runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                updateLists(rootStage.gameData, friends, requests);
                                // The caller receives only the invite-list response; the friend
                                // list reaches it through sessionData.friendList.
                                callback.onSuccess(res);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int status, InviteListRes res) {
                        Logger.debug("failed to get requests list");
                        callback.onFailure(status, null);
                    }
                };
                fetchRequests(rootStage, requestsCallback);
            }

            @Override
            public void onFailure(int status, FriendListRes response) {
                Logger.debug("failed to get friends list");
                callback.onFailure(status, null);
            }
        };

        fetchFriends(rootStage, friendsCallback);
    }

    /**
     * Clearing before addAll makes each list an exact copy of the latest response, so entries
     * removed on the server do not linger.
     */
    private static void updateLists(GameData gameData, Friend[] friends, Friend[] requests) {
        gameData.sessionData.friendList.clear();
        gameData.sessionData.friendRequestList.clear();
        gameData.sessionData.friendList.addAll(friends);
        gameData.sessionData.friendRequestList.addAll(requests);

        Logger.debug("FriendList:" + gameData.sessionData.friendList.toString());
        Logger.debug("FriendRequestList:" + gameData.sessionData.friendRequestList.toString());
    }

    /**
     * device_time sends the device clock with the request. Any returnCode other than 1 is reported
     * through onFailure with status 200 and the parsed response, so the caller can inspect the
     * code.
     */
    public static void request(final RootStage rootStage, final String code, final SocialCallback<FriendRequestRes> callback) {
        FriendRequestReq req = new FriendRequestReq();
        req.code = rootStage.gameData.coreData.code;
        req.friendCode = code;
        req.device_time = System.currentTimeMillis();
        String url = "https://server.example/c/social/req";
        FriendRequest api = new FriendRequest(url, req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(FriendRequestRes res) {
                super.onSuccess(res);
                // An HTTP success can still carry a refusal in returnCode, which is why this
                // branch exists.
                if (res.returnCode != 1) {
                    callback.onFailure(200, res);
                } else {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onFailure(int status, byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Unlike request and approve, this call does not check a return code in the body; any
     * delivered response is passed to onSuccess.
     */
    public static void delete(final RootStage rootStage, final String code, final SocialCallback<FriendDeleteRes> callback) {
        FriendDeleteReq req = new FriendDeleteReq();
        req.code = rootStage.gameData.coreData.code;
        req.friendCode = code;
        String url = "https://server.example/c/social/del";
        FriendDelete api = new FriendDelete(url, req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(FriendDeleteRes res) {
                super.onSuccess(res);
                callback.onSuccess(res);
            }

            @Override
            public void onFailure(int status, byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Uses the same returnCode rule as request: only 1 reaches onSuccess, and other values go to
     * onFailure(200, res).
     */
    public static void approve(final RootStage rootStage, final String code, final SocialCallback<FriendApprovalRes> callback) {
        FriendApprovalReq req = new FriendApprovalReq();
        req.code = rootStage.gameData.coreData.code;
        req.friendCode = code;
        String url = "https://server.example/c/social/approval";
        FriendApproval api = new FriendApproval(url, req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(FriendApprovalRes res) {
                super.onSuccess(res);
                if (res.returnCode != 1) {
                    callback.onFailure(200, res);
                } else {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onFailure(int status, byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Like delete, this call forwards any delivered response to onSuccess without checking a
     * result field.
     */
    public static void reject(final RootStage rootStage, final String code, final SocialCallback<FriendRejectRes> callback) {
        FriendRejectReq req = new FriendRejectReq();
        req.code = rootStage.gameData.coreData.code;
        req.friendCode = code;
        String url = "https://server.example/c/social/reject";
        FriendReject api = new FriendReject(url, req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(FriendRejectRes res) {
                super.onSuccess(res);
                callback.onSuccess(res);
            }

            @Override
            public void onFailure(int status, byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * The cancel field is set from the add flag: add=true sends 2 and add=false sends 1. Success
     * here is decided by resultCode, not returnCode.
     */
    public static void favorite(final RootStage rootStage, final String code, boolean add, final SocialCallback<FriendFavoriteRes> callback) {
        FriendFavoriteReq req = new FriendFavoriteReq();
        req.cancel = add ? 2 : 1;
        req.code = rootStage.gameData.coreData.code;
        req.favId = code;
        String url = "https://server.example/c/social/fav";
        FriendFavorite api = new FriendFavorite(url, req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(FriendFavoriteRes res) {
                super.onSuccess(res);
                // A resultCode other than 1 is treated as a failure, with status 200 and the
                // parsed response passed along.
                if (res.resultCode != 1) {
                    callback.onFailure(200, res);
                } else {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onFailure(int status, byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Sends the player's code, uuid and the friend's code, then rebuilds the friend's garden as a
     * separate GameData.
     */
    public static void fetchFriendValley(final RootStage rootStage, final String code, final SocialCallback<GameData> callback) {
        FriendGardenReq req = new FriendGardenReq();
        req.code = rootStage.gameData.coreData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.friendCode = code;

        String url = "https://server.example/c/social/garden";
        FriendGarden api = new FriendGarden(url, req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(FriendGardenRes res) {
                super.onSuccess(res);
                GameData gameData;
                // Any exception while inflating or parsing, including a NullPointerException from
                // a missing field, becomes onFailure(200, null) rather than escaping the network
                // callback.
                try {
                    gameData = createFriendGameData(res);
                } catch (Exception ex) {
                    Logger.debug("userdata load error", ex);
                    callback.onFailure(200, null);
                    return;
                }
                callback.onSuccess(gameData);
            }

            @Override
            public void onFailure(int status, byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Returns one GameData for each recommended garden, in response order. An empty recommendList
     * yields an empty array through onSuccess.
     */
    public static void fetchFeaturedValley(final RootStage rootStage, final SocialCallback<Array<GameData>> callback) {
        RecommendGardenListReq req = new RecommendGardenListReq();
        req.code = rootStage.gameData.coreData.code;
        req.uuid = rootStage.gameData.localSaveData.uuid;

        String url = "https://server.example/c/social/rgl";
        RecommendGardenList api = new RecommendGardenList(url, req, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(RecommendGardenListRes res) {
                super.onSuccess(res);
                Array<GameData> userDataArray = new Array<>();
                for (RecommendGardenData data: res.recommendList) {
                    // A single undecodable entry fails the whole call with onFailure(200, null)
                    // and returns at once, so the caller never receives a partial list.
                    try {
                        GameData gameData = createGameData(data);
                        userDataArray.add(gameData);
                    } catch (Exception ex) {
                        Logger.debug("userdata load error", ex);
                        callback.onFailure(200, null);
                        return;
                    }
                }
                callback.onSuccess(userDataArray);
            }

            @Override
            public void onFailure(int status, byte[] response) {
                super.onFailure(status, response);
                callback.onFailure(status, null);
            }
        };
        rootStage.connectionManager.post(api);
    }



    /**
     * Both payload fields are Base64 text wrapping zlib-compressed JSON, so each is decoded and
     * then inflated before parsing.
     */
    private static GameData createGameData(RecommendGardenData data) throws IOException, DataFormatException {
        byte[] userBytes = Base64Coder.decode(data.user);
        byte[] userDataBytes = Base64Coder.decode(data.userData);

        byte[] inflatedUser;
        byte[] inflatedUserData;
        inflatedUser = ZlibUtils.inflate(userBytes);
        inflatedUserData = ZlibUtils.inflate(userDataBytes);

        ObjectMapper om = new ObjectMapper();
        // If a key read below is absent, JsonNode.get returns null and the following call throws
        // NullPointerException, which fetchFeaturedValley catches as a failure.
        JsonNode userNode = om.readTree(inflatedUser);
        JsonNode userDataNode = om.readTree(inflatedUserData);

        CoreData coreData = new CoreData();
        coreData.code = userNode.get("ClientID").asText();
        coreData.user_name = userNode.get("Name").asText();
        coreData.lv = userNode.get("Level").asInt();
        // Expansion, SaveData and Tiles hold JSON as string values, so each needs a second parse
        // after asText.
        String expText = userDataNode.get("Expansion").asText();

        // Expansion is a JSON array encoded as text. Each element is appended as an int, so
        // ["1","3"] or [1,3] both add 1 and 3.
        JsonNode expNode = om.readTree(expText);
        for (JsonNode value: expNode) {
            coreData.expansion.add(value.asInt());
        }

        String userDataText = userDataNode.get("SaveData").asText();
        UserData userData = om.readValue(userDataText, UserData.class);

        String tilesText = userDataNode.get("Tiles").asText();
        // The anonymous TypeReference tells Jackson the target is a two-dimensional TileData
        // array.
        TileData[][] tiles = om.readValue(tilesText, new TypeReference<TileData[][]>() {});
        // New SessionData and LocalSaveData objects keep the visited garden separate from the
        // player's own session and local state.
        SessionData session = new SessionData();
        LocalSaveData local = new LocalSaveData();

        return new GameData(coreData, userData, tiles, session, local);
    }

    /**
     * Differs from createGameData: here the tile and user payloads are inflated directly without a
     * Base64 step and decoded as UTF-8, and CoreData comes ready-made in the response.
     */
    private static GameData createFriendGameData(FriendGardenRes res) throws IOException, DataFormatException {
        byte[] buf;

        // The inflated user bytes are plain UserData JSON, parsed in one step by userDataFromJson.
        buf = ZlibUtils.inflate(res.userData);
        String jsonUser = new String(buf, ApiConstants.UTF8);
        UserData userData = userDataFromJson(jsonUser);

        ObjectMapper om = new ObjectMapper();
        buf = ZlibUtils.inflate(res.tiles);
        String jsonTiles = new String(buf, ApiConstants.UTF8);

        TileData[][] tiles = om.readValue(jsonTiles, new TypeReference<TileData[][]>() {});
        SessionData session = new SessionData();
        LocalSaveData local = new LocalSaveData();

        return new GameData(res.coreData, userData, tiles, session, local);
    }

    /**
     * Maps the JSON onto UserData with a fresh ObjectMapper. Parse or mapping errors surface as
     * IOException for the caller to handle.
     */
    private static UserData userDataFromJson(String json) throws IOException {
        UserData userData;
        ObjectMapper om = new ObjectMapper();
        userData = om.readValue(json, UserData.class);
        return userData;
    }

    /**
     * Result channel for every network method here. onFailure gets the HTTP status with a null
     * body, or status 200 when a delivered response was refused by its result code or could not be
     * decoded; only result-code refusals pass a non-null response.
     */
    public interface SocialCallback<T> {
        void onSuccess(T response);
        void onFailure(int status, T response);

    }
}
