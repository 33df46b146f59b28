/*
 * Posts an SPTicketConsumeReq and refreshes the shared SessionData from the reply. The constructor
 * fixes the JSON body. connect reads the session id and key when it runs, so it sees updates made
 * by earlier requests, and convertResponse decodes with the key the session holds at that moment.
 */
package com.quatera.moo.api.spticket;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.spticket.model.SPTicketConsumeReq;
import com.quatera.moo.api.spticket.model.SPTicketConsumeRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class SPTicketConsume extends AbstractHttp<SPTicketConsumeRes> {
    final SessionData session;

    public SPTicketConsume(String targetUrl, SPTicketConsumeReq req, SessionData session) {
        url = targetUrl;
        this.session = session;
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(httpRequest, session.sessionId, session.cryptoKey);
        connectInternal(env, httpRequest);
    }

    @Override protected SPTicketConsumeRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, SPTicketConsumeRes.class);
    }

    @Override public void onSuccess(SPTicketConsumeRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    /**
     * Failures leave the session untouched, so the id and key from the last successful reply stay
     * in use.
     */
    @Override public void onFailure(int code, byte[] body) {
        // do nothing.
    }
}
