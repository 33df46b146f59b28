/*
 * Caches Social2User objects by user code and fetches them through a Social2UserFetcher,
 * optionally attaching cargo. query serves cached users and fetches only the missing codes. When
 * cargo is requested, it refreshes cargo only for users whose cargo expiry has passed. queryLatest
 * fetches every requested code again and, when asked, fetches cargo for all of them. Fetched users
 * are put in the cache before any cargo step, and updateCargoInCache relies on this because it
 * looks the user up there. Callbacks run on a new thread for empty input, otherwise on whatever
 * thread the fetcher uses.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.TimeZone;

/**
 * ユーザデータベースのProxyとして機能します。
 * 内部にSocial2UserFetcherの実装を用いてユーザデータを取得します。
 */
public class Social2UserDBProxy {
    /**
     * Can be replaced through setFetcher. Later queries use the new fetcher.
     */
    Social2UserFetcher fetcher;
    /**
     * 60 000 ms, so cargo fetched at time T counts as current until T + 60 s.
     */
    private static final long EXPIRATION_TIME = 60 * 1000;//ms
    /**
     * The stored Social2User instances are the same objects placed in result maps. Cargo updates
     * through the cache are therefore visible to callers holding those users.
     */
    private final ObjectMap<String, Social2User> cache;
    /**
     * Cargo expiry per user code, in epoch milliseconds. A missing entry means cargo was never
     * fetched for that user.
     */
    private final ObjectMap<String, Long> cachedCargoExpirations;

    public interface Social2UserDBProxyCallback {
        /**
         * Called if successfully fetch data
         *
         * @param response The fetched social user data. Map of &lt;usercode, Social2User&gt;
         */
        void onSuccess(ObjectMap<String, Social2User> response);

        /**
         * Called if failed to fetch data
         */
        void onFailure(int errorCode);
    }

    /**
     * Constructor
     */
    public Social2UserDBProxy(Social2UserFetcher fetcher) {
        this.fetcher = fetcher;
        this.cache = new ObjectMap<String, Social2User>();//TODO 管理されておらず肥大化するリスクあり
        this.cachedCargoExpirations = new ObjectMap<String, Long>();
    }

    public Social2UserFetcher getFetcher() {
        return fetcher;
    }

    public void setFetcher(Social2UserFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * The cache is not consulted for lookup here, but the users fetched are still registered in
     * it. With cargo requested, the caller receives the cargo step's map, which holds the same
     * user instances with cargo set.
     */
    public void queryLatest(final Array<String> userCodes, boolean isQueriedGrokeCargo, final Social2UserDBProxyCallback callback) {
        if (!isQueriedGrokeCargo) {
            queryUserDataFromServer(userCodes, callback);
        } else {
            queryUserDataFromServer(userCodes, new Social2UserDBProxyCallback() {
                @Override
                public void onSuccess(ObjectMap<String, Social2User> fetchedUsers) {
                    queryCargoFromServer(fetchedUsers.values().toArray(), callback);//TODO 参加中の冒険があるユーザのみにすると効率的
                }

                @Override
                public void onFailure(int errorCode) {
                    callback.onFailure(errorCode);
                }
            });
        }
    }

    /**
     * Example: for codes [a, b, c] with a cached, only [b, c] are fetched. If the server returns
     * only b, then c is simply absent from the result and no failure is reported. With cargo
     * requested, cargo is then refreshed only for users in the result whose expiry is missing or
     * past.
     */
    public void query(final Array<String> userCodes, final boolean isQueriedGrokeCargo, final Social2UserDBProxyCallback callback) {
        final ObjectMap<String, Social2User> result = getUserDataCachEnabledUsers(userCodes);
        final Array<String> userDataQueriedCodes = getMissingCodes(userCodes, result);
        queryUserDataFromServer(userDataQueriedCodes, new Social2UserDBProxyCallback() {
            @Override
            public void onSuccess(ObjectMap<String, Social2User> fetchedUsers) {
                // Looping over the requested codes means only requested codes enter the result.
                // Codes the server did not return are dropped silently.
                for (String code : userDataQueriedCodes) {
                    Social2User fetchedUser = fetchedUsers.get(code);
                    if (fetchedUser != null) {
                        result.put(code, fetchedUser);
                    }
                }
                if (!isQueriedGrokeCargo) {
                    callback.onSuccess(result);
                } else {
                    // Cached users are included too. For example, if a's cargo was fetched 30 s
                    // ago it is skipped, while b and c, never fetched, are queried.
                    final Array<Social2User> cargoQueriedUsers = getCargoUpdatedUsersFrom(result.values().toArray());
                    queryCargoFromServer(cargoQueriedUsers, new Social2UserDBProxyCallback() {
                        @Override
                        public void onSuccess(ObjectMap<String, Social2User> fetchedUsers) {
                            // Passes on the outer result, not the cargo response. The users in it
                            // were updated in place because the cargo step mutates the same
                            // instances.
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            callback.onFailure(errorCode);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode) {
                callback.onFailure(errorCode);
            }
        });
    }

    /**
     * Returns only cache hits. User data itself has no expiry, so a cached user is returned
     * however old it is.
     */
    private ObjectMap<String, Social2User> getUserDataCachEnabledUsers(final Array<String> userCodes) {
        ObjectMap<String, Social2User> result = new ObjectMap<String, Social2User>();
        for (String userCode : userCodes) {
            Social2User model = cache.get(userCode);
            if (model != null) {
                result.put(userCode, model);
            }
        }
        return result;
    }

    /**
     * Keeps the input order of the codes that are not cached.
     */
    private static Array<String> getMissingCodes(Array<String> userCodes, ObjectMap<String, Social2User> cachedUsers) {
        Array<String> missingCodes = new Array<String>();
        for (String userCode : userCodes) {
            if (!cachedUsers.containsKey(userCode)) {
                missingCodes.add(userCode);
            }
        }
        return missingCodes;
    }

    /**
     * The comparison is strict, so cargo whose expiry equals the current millisecond is still
     * treated as current.
     */
    Array<Social2User> getCargoUpdatedUsersFrom(Array<Social2User> users) {
        Array<Social2User> cargoQueriedUsers = new Array<Social2User>();
        long currTime = System.currentTimeMillis();
        for (final Social2User user : users) {
            Long cargoExpiration = cachedCargoExpirations.get(user.code);
            if (cargoExpiration == null || cargoExpiration < currTime) {
                cargoQueriedUsers.add(user);
            }
        }
        return cargoQueriedUsers;
    }

    /**
     * With no codes, the empty success is delivered on a fresh thread, so the callback does not
     * run inside this call.
     */
    void queryUserDataFromServer(final Array<String> userCodes, final Social2UserDBProxyCallback callback) {
        if (userCodes.size == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new ObjectMap<String, Social2User>());
                }
            }).start();
            return;
        }
        Logger.debug("ソーシャルユーザデータサーバ問い合わせ：" + userCodes);
        fetcher.fetchSocialUser(userCodes, new Social2UserFetcher.FetcherCallback<Social2User>() {

            @Override
            public void onSuccess(Array<Social2User> models) {
                ObjectMap<String, Social2User> result = new ObjectMap<String, Social2User>();
                // Each returned model is matched against the requested codes. Models whose code
                // was not requested are neither returned nor cached.
                for (Social2User model : models) {
                    for (String userCode : userCodes) {
                        if (!model.code.equals(userCode)) {
                            continue;
                        }
                        model.code = userCode;
                        result.put(userCode, model);
                        // Caching here is what allows updateCargoInCache to find the user during a
                        // later cargo step.
                        registerInCache(userCode, model);
                        break;
                    }
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode, Social2User failedUser) {
                callback.onFailure(errorCode);
            }
        });
    }

    /**
     * Every user passed in must already be in the cache, because updateCargoInCache dereferences
     * cache.get for each one.
     */
    void queryCargoFromServer(final Array<Social2User> users, final Social2UserDBProxyCallback callback) {
        if (users.size == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new ObjectMap<String, Social2User>());
                }
            }).start();
            return;
        }
        final Array<String> usersCodes = new Array<String>();
        for (Social2User user : users) {
            usersCodes.add(user.code);
        }
        Logger.debug("ソーシャルユーザ積荷サーバ問い合わせ：" + usersCodes);
        fetcher.fetchGrokeEventCargo(usersCodes, new Social2UserFetcher.FetcherCallback<Cargo>() {
            @Override
            public void onSuccess(final Array<Cargo> cargos) {
                ObjectMap<String, Social2User> result = new ObjectMap<String, Social2User>();
                // The label lets a match skip straight to the next user, so the "no cargo" update
                // below runs only when no cargo matched.
                OUTER:
                for (final Social2User user : users) {
                    result.put(user.code, user);
                    for (Cargo cargo : cargos) {
                        if (!user.code.equals(cargo.code)) {
                            continue;
                        }
                        user.cargo = cargo;
                        updateCargoInCache(user.code, cargo);
                        continue OUTER;
                    }
                    // A user without matching cargo gets null cargo and still a fresh expiry. The
                    // absence of cargo is therefore also cached for 60 s.
                    updateCargoInCache(user.code, null);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode, Cargo failedResult) {
                callback.onFailure(errorCode);
            }
        });
    }

    /**
     * Returns cargo of the specific user code. Null if the user has no cargo or if cargos doesn't have code.
     */
    static Cargo searchCargoOf(String code, Array<Cargo> cargos) {
        // Returns the first cargo whose code equals the given code.
        for (Cargo cargo : cargos) {
            if (!cargo.code.equals(code)) {
                continue;
            }
            return cargo;
        }
        return null;
    }

    void registerInCache(String userCode, Social2User social2User) {
        cache.put(userCode, social2User);
        Logger.debug("ソーシャルユーザ更新：" + userCode);
    }

    void updateCargoInCache(String userCode, Cargo cargo) {
        // Example: a current time of 1 000 000 ms gives an expiry of 1 060 000 ms.
        long expiration = System.currentTimeMillis() + EXPIRATION_TIME;
        cachedCargoExpirations.put(userCode, expiration);
        Social2User social2User = cache.get(userCode);
        // Assigning null here clears any cargo previously held by the cached user.
        social2User.cargo = cargo;
        if (cargo != null) {
            // expiration / 1000 converts milliseconds to seconds for formatDate, and the time is
            // shown in the Asia/Tokyo zone.
            Logger.debug("ソーシャルユーザ積荷更新:" + userCode + " " + "有効期限:" + DatetimeUtils.formatDate(TimeZone.getTimeZone("Asia/Tokyo"), expiration / 1000) + "まで");
        } else {
            Logger.debug("ソーシャルユーザ積荷更新:" + userCode + "に積荷なし" + " " + "有効期限:" + DatetimeUtils.formatDate(TimeZone.getTimeZone("Asia/Tokyo"), expiration / 1000) + "まで");
        }
    }

    /**
     * Copies the map, so changes to the returned map do not affect the cache's entries. The
     * Social2User values are the same instances.
     */
    public ObjectMap<String, Social2User> getSnapshotCache() {
        return new ObjectMap<String, Social2User>(cache);
    }

    /**
     * Returns null for a code that was never fetched.
     */
    public Social2User getSocia2UserFromCache(String userCode) {
        return cache.get(userCode);
    }
}
