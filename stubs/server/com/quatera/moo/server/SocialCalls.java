/*
 * Stand-in for the game's server (test class path only), the friends screen's calls (c/social/*,
 * c/list/*). Its players are every user that began on the stand-in and the players of
 * players.json beside this file (codes, names, levels and their saved valley, house and island,
 * read at start and written with the game's own save classes as a client saves them). It keeps
 * who follows whom in memory and answers the lists, the search, the follows and the visits from
 * them.
 */
package com.quatera.moo.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.social.model.FriendGardenReq;
import com.quatera.moo.api.social.model.FriendGardenRes;
import com.quatera.moo.api.social.model.InviteListRes;
import com.quatera.moo.api.social.model.RecommendGardenData;
import com.quatera.moo.api.social.model.RecommendGardenListRes;
import com.quatera.moo.api.social2.model.FollowListReq;
import com.quatera.moo.api.social2.model.FollowListRes;
import com.quatera.moo.api.social2.model.FollowListUser;
import com.quatera.moo.api.social2.model.FollowReq;
import com.quatera.moo.api.social2.model.FollowerFilteringReq;
import com.quatera.moo.api.social2.model.FollowerFilteringRes;
import com.quatera.moo.api.social2.model.RecommendData;
import com.quatera.moo.api.social2.model.RecommendDataListRes;
import com.quatera.moo.api.social2.model.RecommendUserListRes;
import com.quatera.moo.api.social2.model.SearchReq;
import com.quatera.moo.api.social2.model.SearchRes;
import com.quatera.moo.api.social2.model.SocialHomeDataReq;
import com.quatera.moo.api.social2.model.SocialHomeDataRes;
import com.quatera.moo.api.social2.model.SocialIslandDataReq;
import com.quatera.moo.api.social2.model.SocialIslandDataRes;
import com.quatera.moo.api.social2.model.SocialUser;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.HomeData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.ZlibUtils;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.DataFormatException;

final class SocialCalls {
    /** The players' file, from the project root. */
    private static final String PLAYERS = "stubs/server/com/quatera/moo/server/players.json";
    /** The valley grid as the game makes it (RootStage), rows by columns. */
    private static final int VALLEY_ROWS = 54, VALLEY_COLUMNS = 114;
    /** How long recommendations hold; the client asks again after that. */
    private static final long RECOMMENDATION_MILLIS = 24 * 60 * 60 * 1000L;
    /** Users recommended at once, and the follow limits the client asks the lists with. */
    private static final int RECOMMENDED = 10, FOLLOWING_MAX = 60, FOLLOWERS_MAX = 1000;
    private static final ObjectMapper JSON = new ObjectMapper();
    private final GameServer server;
    /** Who follows whom: follower code to the codes it follows and since when (ms). */
    private final Map<String, Map<String, Long>> follows = new ConcurrentHashMap<>();

    SocialCalls(GameServer server) throws IOException {
        this.server = server;
        readPlayers();
        server.route("c/social/rul", (user, json) -> recommendUsers(user));
        server.route("c/social/following", (user, json) -> list(following(user), GameServer.read(json, FollowListReq.class)));
        server.route("c/social/followers", (user, json) -> list(followers(user), GameServer.read(json, FollowListReq.class)));
        server.route("c/social/followers/filtering", (user, json) -> {
            Map<String, Long> followers = followers(user);
            FollowerFilteringRes res = new FollowerFilteringRes();
            res.followerIds = List.of(GameServer.read(json, FollowerFilteringReq.class).targetIds).stream()
                    .filter(followers::containsKey).toArray(String[]::new);
            return res;
        });
        server.route("c/social/follow", (user, json) -> follow(user, GameServer.read(json, FollowReq.class).targetCode));
        server.route("c/social/unfollow", (user, json) -> {
            following(user).remove(GameServer.read(json, FollowReq.class).targetCode);
            return new ApiResponse();
        });
        server.route("c/social/search2", (user, json) -> search(GameServer.read(json, SearchReq.class)));
        server.route("c/social/garden", (user, json) -> {
            GameServer.User friend = player(GameServer.read(json, FriendGardenReq.class).friendCode);
            FriendGardenRes res = new FriendGardenRes();
            res.coreData = friend.coreData;
            res.userData = friend.userData;
            res.tiles = friend.tiles;
            return res;
        });
        server.route("c/social/homedata", (user, json) -> {
            SocialHomeDataRes res = new SocialHomeDataRes();
            res.homeData = Base64.getEncoder().encodeToString(player(GameServer.read(json, SocialHomeDataReq.class).friendCode).homeData);
            return res;
        });
        server.route("c/social/islanddata", (user, json) -> {
            GameServer.User friend = player(GameServer.read(json, SocialIslandDataReq.class).friendCode);
            if (friend.islandTiles == null) {
                throw new GameServer.Refused(404, String.valueOf(ApiConstants.SOCIAL_INVALID_CODE));
            }
            SocialIslandDataRes res = new SocialIslandDataRes();
            res.islandTiles = Base64.getEncoder().encodeToString(friend.islandTiles);
            return res;
        });
        server.route("c/social/rdl", (user, json) -> recommendData(user));
        server.route("c/social/rgl", (user, json) -> recommendGardens(user));
        // The follows have no friend requests: nobody has asked.
        server.plain("c/list/invite", InviteListRes.class);
    }

    /**
     * Puts the players of the file among the users, each save put on the game's grids and written
     * as the game writes it (SaveDataManager, deflated JSON).
     */
    private void readPlayers() throws IOException {
        SaveDataManager save = new SaveDataManager();
        for (JsonNode player : JSON.readTree(Paths.get(PLAYERS).toFile()).get("players")) {
            CoreData coreData = JSON.treeToValue(player.get("coreData"), CoreData.class);
            GameServer.User user = new GameServer.User(coreData.code, UUID.randomUUID().toString());
            user.coreData = coreData;
            user.lastLogin = user.createdTime;
            user.userData = deflate(JSON.writeValueAsString(JSON.treeToValue(player.get("userData"), UserData.class)));
            user.tiles = deflate(save.tileDataToJson(grid(player.get("tiles"), VALLEY_ROWS, VALLEY_COLUMNS)));
            user.islandTiles = deflate(save.tileDataToJson(grid(player.get("islandTiles"), NyoroIslandLogic.TILE_H, NyoroIslandLogic.TILE_W)));
            HomeData home = JSON.treeToValue(player.get("homeData"), HomeData.class);
            for (JsonNode node : player.get("homeTiles")) {
                HomeTileData tile = JSON.treeToValue(node, HomeTileData.class);
                home.rooms.get(1).deco[tile.x][tile.y] = tile;
            }
            user.homeData = deflate(save.homeDataToJson(home));
            server.users.put(user.code, user);
        }
    }

    private static TileData[][] grid(JsonNode tiles, int rows, int columns) throws IOException {
        TileData[][] grid = new TileData[rows][columns];
        for (JsonNode node : tiles) {
            TileData tile = JSON.treeToValue(node, TileData.class);
            grid[tile.y][tile.x] = tile;
        }
        return grid;
    }

    private static byte[] deflate(String json) {
        return ZlibUtils.deflate(json.getBytes(StandardCharsets.UTF_8));
    }

    /** The player with the code; an unknown code is refused as the game's invalid code. */
    private GameServer.User player(String code) throws GameServer.Refused {
        GameServer.User user = code == null ? null : server.users.get(code);
        if (user == null) {
            throw new GameServer.Refused(404, String.valueOf(ApiConstants.SOCIAL_INVALID_CODE));
        }
        return user;
    }

    /** The other players, the oldest first. */
    private List<GameServer.User> others(GameServer.User user) {
        return server.users.values().stream().filter(other -> other != user)
                .sorted(Comparator.comparingLong((GameServer.User other) -> other.createdTime).thenComparing(other -> other.code))
                .collect(Collectors.toList());
    }

    Map<String, Long> following(GameServer.User user) {
        return follows.computeIfAbsent(user.code, code -> new ConcurrentHashMap<>());
    }

    private Map<String, Long> followers(GameServer.User user) {
        Map<String, Long> followers = new LinkedHashMap<>();
        follows.forEach((follower, followed) -> {
            Long since = followed.get(user.code);
            if (since != null) {
                followers.put(follower, since);
            }
        });
        return followers;
    }

    /** Players the user does not follow yet. */
    private RecommendUserListRes recommendUsers(GameServer.User user) {
        RecommendUserListRes res = new RecommendUserListRes();
        res.codes = others(user).stream().map(other -> other.code).filter(code -> !following(user).containsKey(code))
                .limit(RECOMMENDED).toArray(String[]::new);
        res.enableTime = System.currentTimeMillis() + RECOMMENDATION_MILLIS;
        return res;
    }

    /** The follows, newest first, at most the asked limit. */
    private static FollowListRes list(Map<String, Long> follows, FollowListReq req) {
        FollowListRes res = new FollowListRes();
        res.users = follows.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .limit(req.limit).map(follow -> {
                    FollowListUser user = new FollowListUser();
                    user.code = follow.getKey();
                    user.created_at = follow.getValue();
                    return user;
                }).toArray(FollowListUser[]::new);
        return res;
    }

    private ApiResponse follow(GameServer.User user, String targetCode) throws GameServer.Refused {
        GameServer.User target = player(targetCode);
        if (target == user) {
            throw new GameServer.Refused(400, String.valueOf(ApiConstants.SOCIAL_SELF_CODE));
        }
        Map<String, Long> following = following(user);
        if (!following.containsKey(target.code)) {
            if (following.size() >= FOLLOWING_MAX) {
                throw new GameServer.Refused(400, String.valueOf(ApiConstants.SOCIAL_FOLLOW_MAX));
            }
            if (followers(target).size() >= FOLLOWERS_MAX) {
                throw new GameServer.Refused(400, String.valueOf(ApiConstants.SOCIAL_FOLLOWER_MAX));
            }
            following.put(target.code, System.currentTimeMillis());
        }
        return new ApiResponse();
    }

    /** The public profiles of the asked codes that exist; none of them is refused as not found. */
    private SearchRes search(SearchReq req) throws GameServer.Refused {
        SearchRes res = new SearchRes();
        res.users = List.of(req.ids).stream().map(server.users::get).filter(user -> user != null).map(user -> {
            SocialUser social = new SocialUser();
            social.code = user.code;
            social.name = user.coreData.user_name == null ? "" : user.coreData.user_name;
            social.lv = user.coreData.lv;
            social.lastLogin = user.lastLogin;
            social.iconId = user.coreData.icon_id;
            return social;
        }).toArray(SocialUser[]::new);
        if (res.users.length == 0) {
            throw new GameServer.Refused(404, String.valueOf(ApiConstants.SOCIAL_INVALID_CODE));
        }
        return res;
    }

    /** Each other player's valley (type 1) and, where it has one, its house (type 2). */
    private RecommendDataListRes recommendData(GameServer.User user) throws IOException {
        List<RecommendData> data = new ArrayList<>();
        for (GameServer.User other : others(user)) {
            RecommendData valley = new RecommendData();
            valley.type = 1;
            valley.clientId = other.code;
            valley.bgcolor = other.coreData.bgcolor;
            valley.userData = valleyData(other);
            data.add(valley);
            String home = inflated(other.homeData);
            if (!home.isEmpty() && JSON.readValue(home, HomeData.class).rooms.containsKey(1)) {
                RecommendData house = new RecommendData();
                house.type = 2;
                house.clientId = other.code;
                house.homeData = packed(Map.of("RawHomeData", home));
                data.add(house);
            }
        }
        RecommendDataListRes res = new RecommendDataListRes();
        res.recommendDataList = data.stream().limit(RECOMMENDED).toArray(RecommendData[]::new);
        return res;
    }

    /** The older recommended gardens: each other player's valley. */
    private RecommendGardenListRes recommendGardens(GameServer.User user) throws IOException {
        RecommendGardenListRes res = new RecommendGardenListRes();
        List<RecommendGardenData> gardens = new ArrayList<>();
        for (GameServer.User other : others(user)) {
            RecommendGardenData garden = new RecommendGardenData();
            garden.user = packed(Map.of("ClientID", other.code, "BGColor", other.coreData.bgcolor));
            garden.userData = valleyData(other);
            gardens.add(garden);
        }
        res.recommendList = gardens.stream().limit(RECOMMENDED).toArray(RecommendGardenData[]::new);
        return res;
    }

    /** A valley as recommended data carries it: its expansions, save and tiles as JSON texts. */
    private static String valleyData(GameServer.User user) throws IOException {
        return packed(Map.of("RawExpansion", JSON.writeValueAsString(user.coreData.expansion),
                "RawSaveData", inflated(user.userData), "RawTiles", inflated(user.tiles)));
    }

    private static String inflated(byte[] deflated) throws IOException {
        try {
            return new String(ZlibUtils.inflate(deflated), StandardCharsets.UTF_8);
        } catch (DataFormatException e) {
            throw new IOException(e);
        }
    }

    /** Base64 text of the deflated JSON, as recommended data is sent. */
    private static String packed(Map<String, ?> fields) throws IOException {
        return Base64.getEncoder().encodeToString(ZlibUtils.deflate(JSON.writeValueAsBytes(fields)));
    }
}
