/*
 * Checks that Social2UserDBProxy.query passes over a followed user code for which the fetcher
 * returns no user. A fake fetcher answers each call at once, returning only the user ASTERA and no
 * cargo. Because the answer comes at once, the proxy's callback must already have run once, with a
 * map holding the one known user, by the time query returns.
 */
package com.quatera.moo.scene.social2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.scene.social2.model.Social2User;

import org.junit.Test;

public class Social2UserDBProxyTest {
    /** A followed code the server no longer knows is left out, and the known user still comes back. */
    @Test
    public void codeWithoutUserIsLeftOutWhenCargoIsQueried() {
        // Ignores the codes it is asked for and always returns ASTERA alone, so GONE00 never comes
        // back.
        Social2UserFetcher server = new Social2UserFetcher() {
            @Override
            public void fetchSocialUser(Array<String> userCodes, FetcherCallback<Social2User> callback) {
                callback.onSuccess(Array.with(new Social2User("ASTERA", "Astera", 3, 0L, 1)));
            }

            @Override
            public void fetchGrokeEventCargo(Array<String> cargoIds, FetcherCallback<Cargo> callback) {
                // An empty cargo list, since the query is made with the flag set to true.
                callback.onSuccess(new Array<Cargo>());
            }
        };
        final Array<ObjectMap<String, Social2User>> answers = new Array<>();
        new Social2UserDBProxy(server).query(Array.with("ASTERA", "GONE00"), true, new Social2UserDBProxy.Social2UserDBProxyCallback() {
            @Override
            public void onSuccess(ObjectMap<String, Social2User> users) {
                answers.add(users);
            }

            @Override
            public void onFailure(int errorCode) {
                fail("failure " + errorCode);
            }
        });
        // Exactly one answer, and it holds only ASTERA, taken by its code.
        assertEquals(1, answers.size);
        assertEquals(1, answers.first().size);
        assertEquals("Astera", answers.first().get("ASTERA").name);
    }
}
