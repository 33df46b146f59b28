package com.quatera.moo.scene.social2;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.scene.social2.model.Social2User;

/**
 * Fetches social users and their event cargos from the server for Social2UserDBProxy.
 */
public interface Social2UserFetcher {
    void fetchSocialUser(Array<String> userCodes, FetcherCallback<Social2User> callback);

    void fetchGrokeEventCargo(Array<String> cargoIds, FetcherCallback<Cargo> callback);

    interface FetcherCallback<T> {
        void onSuccess(Array<T> result);

        void onFailure(int errorCode, T failed);
    }
}
