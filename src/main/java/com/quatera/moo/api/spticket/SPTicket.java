/*
 * Sends an SPTicketReq as a POST and keeps the caller's SessionData in step with the server's
 * reply. The JSON body is built once in the constructor. connect passes processReq the session id
 * and key current when it runs, and onSuccess writes back the id and key from the response.
 */
package com.quatera.moo.api.spticket;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.spticket.model.SPTicketReq;
import com.quatera.moo.api.spticket.model.SPTicketRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class SPTicket extends AbstractHttp<SPTicketRes> {
    final SessionData session;

    public SPTicket(String targetUrl, SPTicketReq req, SessionData session) {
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

    @Override protected SPTicketRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, SPTicketRes.class);
    }

    @Override public void onSuccess(SPTicketRes res) {
        // The SessionData object is shared, so the next request built from it sends this new pair.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override public void onFailure(int code, byte[] body) {
        // do nothing.
    }
}
