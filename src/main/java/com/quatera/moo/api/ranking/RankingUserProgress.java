/*
 * Posts a user progress request built from a RankingUserRankReq and reads the reply as
 * RankingUserRankRes; RankingUserResult takes the same request type but expects
 * RankingUserResultRes.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingUserRankReq;
import com.quatera.moo.api.ranking.model.RankingUserRankRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingUserProgress extends AbstractHttp<RankingUserRankRes> {

    /**
     * Shared with other calls: onSuccess writes the reply's id and key here, and connect reads
     * them for the next request.
     */
    private SessionData session;

    public RankingUserProgress(final String url, final RankingUserRankReq req, final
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
    protected RankingUserRankRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
        return convertRes(httpRes, session.cryptoKey, RankingUserRankRes.class);
    }

    @Override
    public void onSuccess(final RankingUserRankRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] content) {
    }
}
