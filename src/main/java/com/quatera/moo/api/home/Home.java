/*
 * Defines the home API call. connect builds a POST request, passes it with the session id and
 * crypto key through processReq, and hands it to connectInternal. convertResponse then uses the
 * session's crypto key to turn the reply into a HomeRes.
 */
package com.quatera.moo.api.home;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Home extends AbstractHttp<HomeRes> {
    private SessionData session;

    public Home(String url, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson("");
    }

    @Override
    public void onSuccess(HomeRes res) {
        // This only logs the reply. Unlike the limited package calls, the session id and crypto
        // key in the session are left unchanged.
        Logger.debug(url + " RES:" + res);
    }

    @Override
    protected HomeRes convertResponse(Net.HttpResponse response) throws Exception {
        return convertRes(response, session.cryptoKey, HomeRes.class);
    }

    @Override
    public void onFailure(int statusCode, byte[] body) {
        Logger.debug("Failure Home");
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }
}
