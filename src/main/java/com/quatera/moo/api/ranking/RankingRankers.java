/*
 * Posts a rankers request and reads the reply as RankingRankersRes, with the same session handling
 * as the other ranking calls: the session's id and key go to processReq, the key goes to
 * convertRes, and a successful reply overwrites both.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingRankersReq;
import com.quatera.moo.api.ranking.model.RankingRankersRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingRankers extends AbstractHttp<RankingRankersRes> {

    private SessionData session;

    public RankingRankers(final String url, final RankingRankersReq req, final
            SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected RankingRankersRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
        // convertRes gets the key the session holds at this moment, which onSuccess overwrites
        // with res.cryptoKey.
        return convertRes(httpRes, session.cryptoKey, RankingRankersRes.class);
    }

    @Override
    public void onSuccess(final RankingRankersRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] content) {
    }
}
