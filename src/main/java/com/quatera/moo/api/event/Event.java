/*
 * Posts an EventReq and reads the reply as an EventRes. connect hands the current session id and
 * key to processReq. convertResponse decodes with the key held when it runs, and onSuccess stores
 * the id and key from the reply in the shared SessionData.
 */
package com.quatera.moo.api.event;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.event.model.EventReq;
import com.quatera.moo.api.event.model.EventRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Event extends AbstractHttp<EventRes> {
    private SessionData session;

    public Event(String url, EventReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(Environment environment) {
        Net.HttpRequest request = new Net.HttpRequest("POST");
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(environment, request);
    }

    @Override
    protected EventRes convertResponse(Net.HttpResponse response) throws Exception {
        return convertRes(response, session.cryptoKey, EventRes.class);
    }

    @Override
    public void onSuccess(EventRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(this.url + " RES:" + res);
    }

    /**
     * Nothing is updated on failure, so the session keeps its previous id and key.
     */
    @Override
    public void onFailure(int statusCode, byte[] body) {
    }
}
