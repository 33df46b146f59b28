/*
 * Posts a user result request and reads the reply as RankingUserResultRes, using the same
 * RankingUserRankReq body as RankingUserProgress; the session's id and key are sent with the
 * request and are replaced by the ones in a successful reply.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingUserRankReq;
import com.quatera.moo.api.ranking.model.RankingUserResultRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingUserResult extends AbstractHttp<RankingUserResultRes> {

    private SessionData session;

    public RankingUserResult(final String url, final RankingUserRankReq req, final
            SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        // processReq receives the session id and key as they are at connect time, not as they were
        // in the constructor.
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected RankingUserResultRes convertResponse(final Net.HttpResponse httpRes) throws
            Exception {
        return convertRes(httpRes, session.cryptoKey, RankingUserResultRes.class);
    }

    @Override
    public void onSuccess(final RankingUserResultRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        // Logged after the session update, so this line shows the id and key now stored.
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] content) {
    }
}
