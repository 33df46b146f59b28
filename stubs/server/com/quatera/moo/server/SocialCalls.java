/*
 * Stand-in for the game's server (test class path only), the friends screen's calls
 * (c/social/*): the plainest valid reply, nobody to list.
 */
package com.quatera.moo.server;

import com.quatera.moo.api.social2.model.FollowListRes;
import com.quatera.moo.api.social2.model.FollowerFilteringRes;
import com.quatera.moo.api.social2.model.RecommendUserListRes;

final class SocialCalls {
    private final GameServer server;

    SocialCalls(GameServer server) {
        this.server = server;
        server.plain("c/social/rul", RecommendUserListRes.class);
        server.plain("c/social/followers", FollowListRes.class);
        server.plain("c/social/following", FollowListRes.class);
        server.plain("c/social/followers/filtering", FollowerFilteringRes.class);
    }
}
