/*
 * Posts a border-rankers request to the given url and keeps a shared SessionData current: connect
 * passes the session's id and key to processReq, convertResponse reads the reply with the session
 * key, and onSuccess stores the id and key that the reply returns.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingBorderRankersReq;
import com.quatera.moo.api.ranking.model.RankingBorderRankersRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingBorderRankers extends AbstractHttp<RankingBorderRankersRes> {

    /**
     * Held by reference, so every call built on the same SessionData sees the id and key written
     * in onSuccess.
     */
    private SessionData session;

    public RankingBorderRankers(final String url, final
                                RankingBorderRankersReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected RankingBorderRankersRes convertResponse(final Net.HttpResponse httpRes) throws
            Exception {
        return convertRes(httpRes, session.cryptoKey, RankingBorderRankersRes.class);
    }

    @Override
    public void onSuccess(final RankingBorderRankersRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] content) {
    }
}
