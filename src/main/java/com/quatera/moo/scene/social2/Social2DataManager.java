/*
 * Static helpers that build request objects for the social endpoints, post them through a
 * ConnectionManager and turn each asynchronous answer into a SocialCallback call. Friend valley
 * data arrives as zlib-compressed JSON, while home and island data are additionally Base64 text;
 * all are inflated, read as UTF-8 and parsed with Jackson before the callback sees them. The
 * remaining methods read or change social2_data in userData and the following and follower code
 * arrays in sessionData, and each change to persisted userData sets sessionData.isModifySaveData
 * so the save is written later. initSocial2UserDBProxy must run before the other proxy helpers,
 * because they all dereference the proxy it stores in sessionData.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.ObjectMap;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.common.model.ErrorRes;
import com.quatera.moo.api.social.FriendGarden;
import com.quatera.moo.api.social.model.FriendGardenReq;
import com.quatera.moo.api.social.model.FriendGardenRes;
import com.quatera.moo.api.social2.Follow;
import com.quatera.moo.api.social2.FollowList;
import com.quatera.moo.api.social2.FollowerFiltering;
import com.quatera.moo.api.social2.RecommendDataList;
import com.quatera.moo.api.social2.RecommendUserList;
import com.quatera.moo.api.social2.Search;
import com.quatera.moo.api.social2.SocialHomeData;
import com.quatera.moo.api.social2.SocialIslandData;
import com.quatera.moo.api.social2.model.FollowListReq;
import com.quatera.moo.api.social2.model.FollowListRes;
import com.quatera.moo.api.social2.model.FollowListUser;
import com.quatera.moo.api.social2.model.FollowReq;
import com.quatera.moo.api.social2.model.FollowerFilteringReq;
import com.quatera.moo.api.social2.model.FollowerFilteringRes;
import com.quatera.moo.api.social2.model.RecommendData;
import com.quatera.moo.api.social2.model.RecommendDataListReq;
import com.quatera.moo.api.social2.model.RecommendDataListRes;
import com.quatera.moo.api.social2.model.RecommendUserListReq;
import com.quatera.moo.api.social2.model.RecommendUserListRes;
import com.quatera.moo.api.social2.model.SearchReq;
import com.quatera.moo.api.social2.model.SearchRes;
import com.quatera.moo.api.social2.model.SocialHomeDataReq;
import com.quatera.moo.api.social2.model.SocialHomeDataRes;
import com.quatera.moo.api.social2.model.SocialIslandDataReq;
import com.quatera.moo.api.social2.model.SocialIslandDataRes;
import com.quatera.moo.api.social2.model.SocialUser;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.framework.ConnectionManager;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.ZlibUtils;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.model.Social2UserStatus;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.DataFormatException;

public class Social2DataManager {

	/**
	 * Receives the outcome of one request. The failure code is either the transport's code or 200
	 * when the server answered but the payload could not be decoded. The response argument is null
	 * on failure except in follow and unfollow, which may pass a parsed error body.
	 */
	public static interface SocialCallback<T> {
		public void onSuccess(T response);

		public void onFailure(int failureCode, T response);
	}

	/**
	 * Result of follow or unfollow: followUnfollow fills exactly one of the two fields and leaves
	 * the other null.
	 */
	public static class Social2Response {

		public final ApiResponse apiResponse;
		public final ErrorRes errorResponse;

		Social2Response(ApiResponse apiResponse, ErrorRes errorResponse) {
			this.apiResponse = apiResponse;
			this.errorResponse = errorResponse;
		}

		@Override
		public String toString() {
			return "Social2Response [apiResponse=" + apiResponse + ", errorResponse=" + errorResponse + "]";
		}

	}

	/**
	 * Sends the caller's code, uuid and the target code, and on success decodes the friend's whole
	 * game state with createFriendGameData. Any decode exception becomes onFailure(200, null). The
	 * callback runs on whatever thread calls the request's onSuccess, with no hop to the game
	 * thread.
	 */
	public static void fetchFriendValley(final RootStage rootStage, String targetCode, final SocialCallback<GameData> callback) {
		FriendGardenReq req = new FriendGardenReq();
		req.code = rootStage.gameData.coreData.code;
		req.uuid = rootStage.gameData.localSaveData.uuid;
		req.friendCode = targetCode;
		FriendGarden apiRequest = new FriendGarden(
				"https://app.example/c/social/garden", req, rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(FriendGardenRes response) {
				// The base request handling runs before the result is passed on, the same order
				// every request in this class uses.
				super.onSuccess(response);
				GameData friendGameData;
				try {
					friendGameData = createFriendGameData(response);
				} catch (Exception e) {
					Logger.debug("userdata load error", e);
					// The transport succeeded, but the caller still sees a failure because the
					// payload was unusable.
					callback.onFailure(200, null);
					return;
				}
				callback.onSuccess(friendGameData);
			}

			@Override
			public void onFailure(int failureCode, byte[] data) {
				super.onFailure(failureCode, data);
				callback.onFailure(failureCode, null);
			}

		};
		rootStage.connectionManager.post(apiRequest);
	}

	/**
	 * userData and tiles are raw zlib bytes with no Base64 step, unlike the home and island
	 * payloads. Each is inflated, read as UTF-8 JSON and mapped separately. A corrupt stream
	 * throws DataFormatException and bad JSON throws IOException, and both propagate to
	 * fetchFriendValley.
	 */
	static GameData createFriendGameData(FriendGardenRes response)
			throws IOException, DataFormatException {
		byte[] src = ZlibUtils.inflate(response.userData);
		String jsonString = new String(src, ApiConstants.UTF8);
		UserData userData = userDataFromJson(jsonString);
		ObjectMapper om = new ObjectMapper();
		src = ZlibUtils.inflate(response.tiles);
		jsonString = new String(src, ApiConstants.UTF8);
		// The anonymous TypeReference subclass keeps the two-dimensional array type, so Jackson
		// builds TileData objects rather than generic maps.
		TileData[][] tiles = om.readValue(jsonString, new TypeReference<TileData[][]>() {
		});
		// A new SessionData and LocalSaveData are created so the friend's GameData shares no
		// session or local save state with the player's own.
		return new GameData(response.coreData, userData, tiles, new SessionData(), new LocalSaveData());
	}

	private static UserData userDataFromJson(String jsonString) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(jsonString, UserData.class);
	}

	/**
	 * Wraps every RecommendData in a RecommendDataModel. One entry that fails to convert fails the
	 * whole call with code 200, and no partial list is delivered.
	 */
	public static void fetchRecommendDataList(GameData gameData, ConnectionManager cm,
			final SocialCallback<Array<RecommendDataModel>> callback) {
		RecommendDataListReq req = new RecommendDataListReq();
		req.code = gameData.coreData.code;
		RecommendDataList apiRequest = new RecommendDataList("https://app.example/c/social/rdl", req, gameData.sessionData) {

			@Override
			public void onSuccess(RecommendDataListRes response) {
				super.onSuccess(response);
				Array<RecommendDataModel> array = new Array<>();
				// A null list from the server is treated as success with an empty array.
				if (response.recommendDataList != null) {
					for (RecommendData data : response.recommendDataList) {
						try {
							array.add(new RecommendDataModel(data));
						} catch (Exception e) {
							Logger.debug("userdata load error", e);
							callback.onFailure(200, null);
							return;
						}
					}
				}
				callback.onSuccess(array);
			}

			@Override
			public void onFailure(int failureCode, byte[] data) {
				super.onFailure(failureCode, data);
				callback.onFailure(failureCode, null);
			}

		};
		cm.post(apiRequest);
	}

	/**
	 * Same request pattern as fetchFriendValley, but only the caller's code and the target code
	 * are sent, and the result is decoded by createFriendHomeData.
	 */
	public static void fetchFriendHome(final RootStage rootStage, String targetCode, final SocialCallback<HomeData> callback) {
		SocialHomeDataReq req = new SocialHomeDataReq();
		req.code = rootStage.gameData.coreData.code;
		req.friendCode = targetCode;
		SocialHomeData apiRequest = new SocialHomeData(
				"https://app.example/c/social/homedata", req, rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(SocialHomeDataRes response) {
				super.onSuccess(response);
				HomeData homeData;
				try {
					homeData = createFriendHomeData(response);
				} catch (Exception e) {
					Logger.debug("homedata load error", e);
					callback.onFailure(200, null);
					return;
				}
				callback.onSuccess(homeData);
			}

			@Override
			public void onFailure(int failureCode, byte[] data) {
				super.onFailure(failureCode, data);
				callback.onFailure(failureCode, null);
			}

		};
		rootStage.connectionManager.post(apiRequest);
	}

	/**
	 * Shared by the home and island decoders and by follow error parsing; createFriendGameData and
	 * userDataFromJson create their own mappers on each call instead.
	 */
	static final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Decode chain: Base64 text, then zlib inflate, then UTF-8 JSON, then HomeData. A malformed
	 * string at any stage throws, and the caller turns that into failure code 200.
	 */
	static HomeData createFriendHomeData(SocialHomeDataRes response)
			throws JsonParseException, JsonMappingException, IOException, DataFormatException {
		byte[] encodeData = Base64Coder.decode(response.homeData);
		byte[] src = ZlibUtils.inflate(encodeData);
		String jsonString = new String(src, ApiConstants.UTF8);
		return objectMapper.readValue(jsonString, HomeData.class);
	}

	/**
	 * Fetches the target's island tiles through the same request and callback flow as
	 * fetchFriendHome.
	 */
	public static void fetchFriendNyoroIsland(final RootStage rootStage, String targetCode, final SocialCallback<TileData[][]> callback) {
		SocialIslandDataReq req = new SocialIslandDataReq();
		req.code = rootStage.gameData.coreData.code;
		req.friendCode = targetCode;
		SocialIslandData apiRequest = new SocialIslandData(
				"https://app.example/c/social/islanddata", req, rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(SocialIslandDataRes response) {
				super.onSuccess(response);
				TileData[][] tiles;
				try {
					tiles = createFriendIslandTileData(response);
				} catch (Exception e) {
					Logger.debug("homedata load error", e);
					callback.onFailure(200, null);
					return;
				}
				callback.onSuccess(tiles);
			}

			@Override
			public void onFailure(int failureCode, byte[] data) {
				super.onFailure(failureCode, data);
				callback.onFailure(failureCode, null);
			}

		};
		rootStage.connectionManager.post(apiRequest);
	}

	/**
	 * Uses the same Base64, inflate and UTF-8 chain as createFriendHomeData, but maps the result
	 * to a tile grid.
	 */
	static TileData[][] createFriendIslandTileData(SocialIslandDataRes response)
			throws JsonParseException, JsonMappingException, IOException, DataFormatException {
		byte[] encodeData = Base64Coder.decode(response.islandTiles);
		byte[] src = ZlibUtils.inflate(encodeData);
		String jsonString = new String(src, ApiConstants.UTF8);
		return objectMapper.readValue(jsonString, new TypeReference<TileData[][]>() {
		});
	}

	/**
	 * Sends the stored expiration_date as enableTime. On success the stored recommendation state
	 * is replaced by the server's answer; on failure nothing is changed.
	 */
	public static void fetchRecommendedUsersCodes(final GameData gameData, ConnectionManager connectionManager,
			final SocialCallback<RecommendUserListRes> callback) {
		RecommendUserListReq req = new RecommendUserListReq();
		req.code = gameData.coreData.code;
		req.enableTime = gameData.userData.social2_data.expiration_date;
		connectionManager.post(new RecommendUserList("https://app.example/c/social/rul", req, gameData.sessionData) {
			@Override
			public void onSuccess(RecommendUserListRes response) {
				super.onSuccess(response);
				// Clearing first guarantees that ids from an earlier response never survive next
				// to the new ones.
				gameData.userData.social2_data.recommended_ids.clear();
				for (String recommendedId : response.codes) {
					gameData.userData.social2_data.recommended_ids.add(recommendedId);
				}

				// Read back by getExpirationDateOfCurrentRecommendedUsers as epoch milliseconds,
				// and sent again as enableTime on the next fetch.
				gameData.userData.social2_data.expiration_date = response.enableTime;
				// Stays true until setRecommendedUsersAreUpdated resets it.
				gameData.userData.social2_data.recommended_users_are_updated = true;

				gameData.sessionData.isModifySaveData = true;
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(int failureCode, byte[] data) {
				super.onFailure(failureCode, data);
				callback.onFailure(failureCode, null);
			}
		});
	}

	public static void fetchFollowingsCodes(GameData gameData, ConnectionManager connectionManager,
			final SocialCallback<FollowListRes> callback) {
		// Requests at most 60 codes.
		fetchUsersCodes("c/social/following", 60, gameData, connectionManager, callback);
	}

	public static void fetchFollowersCodes(GameData gameData, ConnectionManager connectionManager,
			final SocialCallback<FollowListRes> callback) {
		// Requests at most 1000 codes.
		fetchUsersCodes("c/social/followers", 1000, gameData, connectionManager, callback);
	}

	/**
	 * Posts the target codes and hands the filtering response to the callback unchanged, with no
	 * local state touched.
	 */
	public static void fetchFollowersByUserCodes(GameData gameData, ConnectionManager connectionManager, String[] targetCodes,
			final SocialCallback<FollowerFilteringRes> callback) {
		FollowerFilteringReq req = new FollowerFilteringReq();
		req.code = gameData.coreData.code;
		req.targetIds = targetCodes;
		connectionManager.post(new FollowerFiltering("https://app.example/c/social/followers/filtering", req,
				gameData.sessionData) {
			@Override
			public void onSuccess(FollowerFilteringRes response) {
				super.onSuccess(response);
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(int failureCode, byte[] data) {
				super.onFailure(failureCode, data);
				callback.onFailure(failureCode, null);
			}
		});
	}

	/**
	 * Keeps the input order and any duplicates; an empty input gives an empty array.
	 */
	public static Array<String> getClientCodeArray(FollowListUser[] users) {
		Array<String> codes = new Array<>();
		for (FollowListUser user : users) {
			codes.add(user.code);
		}
		return codes;
	}

	/**
	 * Rebuilds new_follower_ids from users created strictly after last_followed_time, skipping
	 * repeated codes. Because count always equals the list size after the clear, add(count, ...)
	 * appends. Example: last_followed_time 100 and users A@150, B@90, C@120, A@150 give [A, C].
	 * The save is marked dirty even when the list comes out unchanged.
	 */
	public static void updateNewFollowerIds(GameData gameData, FollowListUser[] users) {
		long lastFollowedTime = gameData.userData.social2_data.last_followed_time;
		gameData.userData.social2_data.new_follower_ids.clear();
		int count = 0;
		for (FollowListUser user : users) {
			if (user.created_at > lastFollowedTime &&
					!gameData.userData.social2_data.new_follower_ids.contains(user.code)) {
				gameData.userData.social2_data.new_follower_ids.add(count, user.code);
				++count;
			}
		}
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 *  キャッシュしているフォロワー一覧の最新時を記録し、
	 *  今後、その最新時よりも新しいフォロワーを新着フォロワーと見なします。
	 */
	public static void clearNewFollowers(GameData gameData) {
		// When there are no new followers, last_followed_time is left unchanged, so the threshold
		// only advances after new followers were actually shown.
		if (gameData.userData.social2_data.new_follower_ids.size() == 0) return;
		gameData.userData.social2_data.last_followed_time = gameData.sessionData.lastFollowedTimeInCurrentFetchedUsers;
		gameData.userData.social2_data.new_follower_ids.clear();
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Returns a copy, so the caller's array stays valid even after updateNewFollowerIds or
	 * clearNewFollowers rewrite the stored list.
	 */
	public static Array<String> getNewFollowersIdsSnapshot(GameData gameData) {
		Array<String> ids = new Array<>();
		for (String id : gameData.userData.social2_data.new_follower_ids) {
			ids.add(id);
		}
		return ids;
	}

	/**
	 * Linear scan using equals, so it costs one comparison per stored new follower.
	 */
	public static boolean isNewFollower(GameData gameData, String code) {
		for (String newerCode : gameData.userData.social2_data.new_follower_ids) {
			if (newerCode.equals(code))
				return true;
		}
		return false;
	}

	/**
	 * Replaces any existing proxy together with its cache, then immediately queries the following
	 * codes. The cargo flag is evaluated at call time.
	 */
	public static void initSocial2UserDBProxy(RootStage rootStage, Social2UserDBProxy.Social2UserDBProxyCallback callback) {
		rootStage.gameData.sessionData.social2UserDBProxy = new Social2UserDBProxy(
				new Social2UserFetcherImpl(rootStage.gameData, rootStage.environment, rootStage.connectionManager));
		boolean isEnabledCargo = GrokeEventManager.isEnabledCargo(rootStage.gameData);
		rootStage.gameData.sessionData.social2UserDBProxy.query(rootStage.gameData.sessionData.followingCodeArray, isEnabledCargo, callback);
	}

	/**
	 * The cargo flag is recomputed on every query, so a change in GrokeEventManager state applies
	 * to the next call.
	 */
	public static void queryDBProxy(GameData gameData, Array<String> targetCodes, Social2UserDBProxy.Social2UserDBProxyCallback callback) {
		boolean isEnabledCargo = GrokeEventManager.isEnabledCargo(gameData);
		gameData.sessionData.social2UserDBProxy.query(targetCodes, isEnabledCargo, callback);
	}

	/**
	 * Only codes already present in the proxy cache are forwarded to the server. Uncached codes
	 * are dropped silently, so if none is cached an empty array is sent.
	 */
	public static void queryCargoForce(GameData gameData, Array<String> targetCodes, Social2UserDBProxy.Social2UserDBProxyCallback callback) {
		Array<Social2User> cachedUsers = new Array<>();
		for (String code : targetCodes) {
			Social2User user = getUserFromCache(gameData, code);
			if (user == null) continue;
			cachedUsers.add(user);
		}
		gameData.sessionData.social2UserDBProxy.queryCargoFromServer(cachedUsers, callback);
	}

	public static Social2User getUserFromCache(GameData gameData, String code) {
		return gameData.sessionData.social2UserDBProxy.getSocia2UserFromCache(code);
	}

	public static ObjectMap<String, Social2User> getSnapshotOfDBProxyCache(GameData gameData) {
		return gameData.sessionData.social2UserDBProxy.getSnapshotCache();
	}

	/**
	 * Forwards both outcomes to the caller unchanged.
	 */
	public static void follow(RootStage rootStage, String code, final SocialCallback<Social2Response> callback) {
		followUnfollow("c/social/follow", rootStage, code, new SocialCallback<Social2Response>() {
			@Override
			public void onSuccess(Social2Response response) {
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(int failureCode, Social2Response response) {
				callback.onFailure(failureCode, response);
			}
		});
	}

	/**
	 * Same as follow, but against the unfollow path.
	 */
	public static void unfollow(RootStage rootStage, String code, final SocialCallback<Social2Response> callback) {
		followUnfollow("c/social/unfollow", rootStage, code, new SocialCallback<Social2Response>() {
			@Override
			public void onSuccess(Social2Response response) {
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(int failureCode, Social2Response response) {
				callback.onFailure(failureCode, response);
			}
		});
	}

	/**
	 * method is appended to the base address, so follow and unfollow differ only in that suffix.
	 * Unlike the other requests in this class, both outcomes are delivered on the game thread.
	 */
	private static void followUnfollow(String method, final RootStage rootStage, String code, final SocialCallback<Social2Response> callback) {
		FollowReq req = new FollowReq();
		req.code = rootStage.gameData.coreData.code;
		req.targetCode = code;
		Follow apiRequest = new Follow("https://app.example/" + method, req, rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(ApiResponse response) {
				super.onSuccess(response);
				final Social2Response socialRes = new Social2Response(response, null);
				// The Social2Response is built before the hop so that the Runnable captures a
				// final value.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(socialRes);
					}
				});

			}

			@Override
			public void onFailure(final int failureCode, final byte[] data) {
				super.onFailure(failureCode, data);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// A null body leaves the string empty, and it is then handed to the same
						// parse attempt.
						String jsonStr = "";
						if (data != null) {
							jsonStr = new String(data, ApiConstants.UTF8);
						}
						final ErrorRes errorRes;
						try {
							// If the body cannot be mapped to ErrorRes, the callback gets null
							// instead of a Social2Response, so callers must check the response for
							// null on failure.
							errorRes = objectMapper.readValue(jsonStr, ErrorRes.class);
						} catch (IOException e) {
							Logger.debug("Json parse error. json[" + jsonStr + "]");
							callback.onFailure(failureCode, null);
							return;
						}
						Social2Response socialResponse = new Social2Response(null, errorRes);
						callback.onFailure(failureCode, socialResponse);
					}
				});
			}

		};

		rootStage.connectionManager.post(apiRequest);
	}

	/**
	 * Returns the live session array, not a copy, so changes made by the caller affect
	 * getSocial2UserStatus and later proxy queries.
	 */
	public static Array<String> loadFollowingCodeArray(GameData gameData) {
		return gameData.sessionData.followingCodeArray;
	}

	/**
	 * Also returns the live session map.
	 */
	public static ObjectMap<String, SocialUser> loadUserCache(GameData gameData) {
		return gameData.sessionData.userCache;
	}

	/**
	 * Shared body of fetchFollowingsCodes and fetchFollowersCodes: only the path and the limit
	 * differ, and the response is passed through unchanged.
	 */
	private static void fetchUsersCodes(String method, int limit, GameData gameData, ConnectionManager connectionManager,
			final SocialCallback<FollowListRes> callback) {
		String url = "https://app.example/" + method;
		FollowListReq req = new FollowListReq();
		req.code = gameData.coreData.code;
		req.limit = limit;
		connectionManager.post(new FollowList(url, req, gameData.sessionData) {
			@Override
			public void onSuccess(FollowListRes response) {
				super.onSuccess(response);
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(int failureCode, byte[] data) {
				super.onFailure(failureCode, data);
				callback.onFailure(failureCode, null);
			}
		});
	}

	/**
	 * Sends all codes in one request. Each returned SocialUser is reduced to the five fields
	 * Social2User takes, in server order.
	 */
	public static void fetchUsers(GameData gameData, ConnectionManager connectionManager, Array<String> codes,
			final SocialCallback<Array<Social2User>> callback) {
		SearchReq req = new SearchReq();
		req.code = gameData.coreData.code;
		req.ids = codes.toArray(String.class);
		connectionManager.post(new Search("https://app.example/c/social/search2", req, gameData.sessionData) {
			@Override
			public void onSuccess(SearchRes response) {
				super.onSuccess(response);
				Array<Social2User> users = new Array<>();
				for (SocialUser su : response.users) {
					users.add(new Social2User(su.code, su.name, su.lv, su.lastLogin, su.iconId));
				}
				callback.onSuccess(users);
			}

			@Override
			public void onFailure(int failureCode, byte[] data) {
				super.onFailure(failureCode, data);
				callback.onFailure(failureCode, null);
			}
		});
	}

	/**
	 * Interprets the stored value as epoch milliseconds.
	 */
	public static Date getExpirationDateOfCurrentRecommendedUsers(GameData gameData) {
		return new Date(gameData.userData.social2_data.expiration_date);
	}

	public static boolean isUpdatedRecommendedUsers(GameData gameData) {
		return gameData.userData.social2_data.recommended_users_are_updated;
	}

	/**
	 * The save is marked dirty only when the value actually changes, so repeated calls with the
	 * same value cost nothing.
	 */
	public static void setRecommendedUsersAreUpdated(boolean updated, GameData gameData) {
		if (gameData.userData.social2_data.recommended_users_are_updated != updated) {
			gameData.userData.social2_data.recommended_users_are_updated = updated;
			gameData.sessionData.isModifySaveData = true;
		}
	}

	public static Array<String> getRecommendedUsersIds(GameData gameData) {
		Array<String> ids = new Array<>();
		for (String code : gameData.userData.social2_data.recommended_ids) {
			ids.add(code);
		}
		return ids;
	}

	/**
	 * One-way flag: after the first call it is never cleared here, and later calls return early
	 * without dirtying the save again.
	 */
	public static void checkVisitedSomeonesValley(GameData gameData) {
		if(gameData.userData.social2_data.has_seen_someones_valley) return;
		gameData.userData.social2_data.has_seen_someones_valley = true;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * One-way flag, set and guarded the same way as the valley flag.
	 */
	public static void checkFollowedSomeone(GameData gameData) {
		if(gameData.userData.social2_data.has_followed_someone) return;
		gameData.userData.social2_data.has_followed_someone = true;
		gameData.sessionData.isModifySaveData = true;
	}

	public static boolean hasSeenSomeonesValley(GameData gameData) {
		return gameData.userData.social2_data.has_seen_someones_valley;
	}

	public static boolean hasFollowedSomeone(GameData gameData) {
		return gameData.userData.social2_data.has_followed_someone;
	}

	/**
	 * After a day change this reports 0 without resetting the stored count; the reset itself
	 * happens in addFollowCountPerDay.
	 */
	public static int getFollowCountPerDay(GameData gameData) {
		if(isDateChanged(gameData)) return 0;
		return gameData.userData.social2_data.follow_count_per_day;
	}

	/**
	 * Example: the last follow was on the previous day with a stored count of 5, so the count is
	 * reset to 0 and becomes 1. last_follow_time is set to now, so the next day check compares
	 * against this follow.
	 */
	public static void addFollowCountPerDay(GameData gameData) {
		if(isDateChanged(gameData)) {
			gameData.userData.social2_data.follow_count_per_day = 0;
		}
		gameData.userData.social2_data.follow_count_per_day += 1;
		gameData.userData.social2_data.last_follow_time = System.currentTimeMillis();
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Day boundaries are judged in the Asia/Tokyo time zone, whatever the device's own zone is.
	 */
	private static boolean isDateChanged(GameData gameData) {
		return DatetimeUtils.isDateChanged(TimeZone.getTimeZone("Asia/Tokyo"),
			gameData.userData.social2_data.last_follow_time, System.currentTimeMillis(), 1);
	}

	/**
	 * A user counts as a follower if its code appears in either follower array. contains with
	 * identity false compares the codes with equals.
	 */
	public static Social2UserStatus getSocial2UserStatus(GameData gameData, String targetCode) {
		SessionData sessionData = gameData.sessionData;
		final boolean isFollowing = sessionData.followingCodeArray.contains(targetCode, false);
		final boolean isFollower = sessionData.followerCodeArray.contains(targetCode, false)
				|| sessionData.followerCodeArray2.contains(targetCode, false);
		return Social2UserStatus.valueOf(isFollowing, isFollower);
	}

	/**
	 * The guard keeps the array free of duplicates, so the single-occurrence removeValue in
	 * removeFollowingUserCode is enough to drop a code completely.
	 */
	public static void addFollowingUserCode(GameData gameData, String userCode) {
		if(gameData.sessionData.followingCodeArray.contains(userCode, false)) return;
		gameData.sessionData.followingCodeArray.add(userCode);
	}

	public static void removeFollowingUserCode(GameData gameData, String userCode) {
		gameData.sessionData.followingCodeArray.removeValue(userCode, false);
	}
}
