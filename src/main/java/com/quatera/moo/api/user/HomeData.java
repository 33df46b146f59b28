/*
 * Posts a HomeDataReq and keeps the caller's SessionData in step with the server. connect uses the
 * session id and key held when it runs, the reply is decoded with the session key, and onSuccess
 * stores the new id and key.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.HomeDataReq;
import com.quatera.moo.api.user.model.HomeDataRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class HomeData extends AbstractHttp<HomeDataRes> {
    private SessionData session;

    public HomeData(String targetUrl, HomeDataReq req, SessionData session) {
        url = targetUrl;
        this.session = session;
        // json is a String built once here, so changing req after construction does not alter what
        // is sent.
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(httpRequest, session.sessionId, session.cryptoKey);
        connectInternal(env, httpRequest);
    }

    @Override protected HomeDataRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, HomeDataRes.class);
    }

    @Override public void onSuccess(HomeDataRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    /**
     * Failure is ignored, leaving the session's id and key as they were.
     */
    @Override public void onFailure(int code, byte[] body) {

    }
}
