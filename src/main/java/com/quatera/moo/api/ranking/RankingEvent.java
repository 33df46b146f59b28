/*
 * Posts a ranking event request and reads back the event data, first using and then updating the
 * id and key held in a shared SessionData.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingEventReq;
import com.quatera.moo.api.ranking.model.RankingEventRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingEvent extends AbstractHttp<RankingEventRes> {

    private SessionData session;

    public RankingEvent(final String url, final RankingEventReq req, final
            SessionData session) {
        this.url = url;
        this.session = session;
        // json is built once here from req, and connect does not call asJson again, so later edits
        // to req do not reach this call.
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        // Session values are read at connect time, so an id and key stored by an earlier call's
        // onSuccess are used here.
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected RankingEventRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
        return convertRes(httpRes, session.cryptoKey, RankingEventRes.class);
    }

    @Override
    public void onSuccess(final RankingEventRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] content) {
    }
}
