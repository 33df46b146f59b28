/*
 * Posts save data to the server and rolls the session forward. The constructor serializes the
 * request once. connect hands the session's current id and crypto key to processReq.
 * convertResponse reads the reply with that same key. onSuccess then writes the reply's new id and
 * key into the shared SessionData.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.UpdateReq;
import com.quatera.moo.api.user.model.UpdateRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Update extends AbstractHttp<UpdateRes> {
    private SessionData session;

    public Update(String targetUrl, UpdateReq req, SessionData session) {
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

    @Override protected UpdateRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, UpdateRes.class);
    }

    @Override public void onSuccess(UpdateRes res) {
        // The session's id and key are replaced here, so the next request built from this
        // SessionData uses them. convertResponse has already read this reply with the old key.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    /**
     * On failure the session keeps its old id and key.
     */
    @Override public void onFailure(int code, byte[] body) {
        // do nothing.
    }
}
