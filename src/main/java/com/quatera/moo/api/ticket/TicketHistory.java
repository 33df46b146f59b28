/*
 * Posts a TicketHistoryReq and returns a decoded TicketHistoryRes through the AbstractHttp
 * callbacks, keeping the caller's SessionData current. The request JSON is fixed at construction,
 * but the session id and key are read only when connect runs. onSuccess replaces them with the
 * pair in the reply.
 */
package com.quatera.moo.api.ticket;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ticket.model.TicketHistoryReq;
import com.quatera.moo.api.ticket.model.TicketHistoryRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class TicketHistory extends AbstractHttp<TicketHistoryRes> {
    final SessionData session;

    public TicketHistory(String targetUrl, TicketHistoryReq req, SessionData session) {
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

    @Override protected TicketHistoryRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        // The reply is decoded with whatever key the session holds when this runs, not a copy
        // taken at construction.
        return convertRes(httpResponse, session.cryptoKey, TicketHistoryRes.class);
    }

    @Override public void onSuccess(TicketHistoryRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override public void onFailure(int code, byte[] body) {
        // do nothing.
    }
}
