/*
 * Posts a ranking receive request built from RankingReceiveReq and reads the reply as
 * RankingReceiveRes, sharing a SessionData whose id and key it reads before each call and
 * overwrites after each successful one.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingReceiveReq;
import com.quatera.moo.api.ranking.model.RankingReceiveRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingReceive extends AbstractHttp<RankingReceiveRes> {

    private SessionData session;

    public RankingReceive(final String url, final RankingReceiveReq req, final
            SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        // A fresh POST request is built on each connect call, using the session's id and key as
        // they stand at that moment.
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected RankingReceiveRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
        return convertRes(httpRes, session.cryptoKey, RankingReceiveRes.class);
    }

    @Override
    public void onSuccess(final RankingReceiveRes res) {
        session.sessionId = res.sessionId;
        // Both values are replaced together, so the id and key in session come from the same
        // reply.
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] content) {
    }
}
