/*
 * Sends a bonus request as a POST and keeps a shared SessionData in step with the server's
 * replies. The request JSON is built once in the constructor. connect hands the session's current
 * id and key to processReq. convertResponse decodes the reply with the key held when the reply
 * arrives, and onSuccess then stores the new pair.
 */
package com.quatera.moo.api.campaign;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.campaign.model.BonusReq;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Bonus extends AbstractHttp<BonusRes> {
    private final SessionData session;

    public Bonus(String url, BonusReq req, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(httpRequest, session.sessionId, session.cryptoKey);
        connectInternal(env, httpRequest);
    }

    @Override
    protected BonusRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, BonusRes.class);
    }

    @Override
    public void onSuccess(final BonusRes res) {
        // Both values are replaced together, so later requests sharing this SessionData send the
        // new id with its matching key.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(Bonus.this.url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] body) {
        // NOOP
    }
}
