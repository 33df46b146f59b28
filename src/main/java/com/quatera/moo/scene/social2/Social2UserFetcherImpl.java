/*
 * Adapts Social2DataManager.fetchUsers and GrokeEventDataManager.fetchBossInfo to the
 * Social2UserFetcher callback interface. It holds the game data, environment and connection
 * manager those calls need. On failure no partial result is passed on, and a cargo error is
 * reported as code -1.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.ConnectionManager;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.social2.model.Social2User;

/**
 * The object which is used to fetch from the API
 */
public class Social2UserFetcherImpl implements Social2UserFetcher {
    private final GameData gameData;
    private final Environment env;
    private final ConnectionManager connectionManager;

    public Social2UserFetcherImpl(GameData gameData, Environment e, ConnectionManager connectionManager) {
        this.gameData = gameData;
        this.env = e;
        this.connectionManager = connectionManager;
    }

    @Override
    public void fetchSocialUser(final Array<String> userCodes, final FetcherCallback<Social2User> callback) {
        // The user fetch passes its error code through unchanged and replaces the failed result
        // with null.
        Social2DataManager.fetchUsers(gameData, connectionManager, userCodes, new Social2DataManager.SocialCallback<Array<Social2User>>() {

            @Override
            public void onSuccess(final Array<Social2User> response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int errorCode, final Array<Social2User> failedResult) {
                callback.onFailure(errorCode, null);
            }
        });
    }

    @Override
    public void fetchGrokeEventCargo(Array<String> cargoIds, final FetcherCallback<Cargo> callback) {
        // Converts the codes to a String[] for fetchBossInfo and wraps the returned Cargo[] back
        // into an Array.
        GrokeEventDataManager.fetchBossInfo(gameData, env, connectionManager, cargoIds.toArray(String.class), new GrokeEventDataManager.Callback<Cargo[]>() {
            @Override
            public void onSuccess(Cargo[] response) {
                callback.onSuccess(new Array<Cargo>(response));
            }

            @Override
            public void onError() {
                // onError carries no code, so -1 is reported.
                callback.onFailure(-1, null);
            }
        });
    }
}
