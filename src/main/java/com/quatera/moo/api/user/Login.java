/*
 * Posts a LoginReq. On success it copies the session id, key, last-login and creation time from
 * the LoginRes into the shared SessionData. The request is prepared by processReq using whatever
 * id and key the session held when connect runs.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.LoginReq;
import com.quatera.moo.api.user.model.LoginRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Login extends AbstractHttp<LoginRes> {
    private SessionData session;

    public Login(String targetUrl, LoginReq req, SessionData session) {
        url = targetUrl;
        this.session = session;
        json = asJson(req);
        // The JSON is logged twice, once under a Login label and once in the common url format.
        Logger.debug("Login#sendJson" + "\n" + json + "\n-----------------");
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(httpRequest, session.sessionId, session.cryptoKey);
        connectInternal(env, httpRequest);
    }

    @Override protected LoginRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, LoginRes.class);
    }

    @Override public void onSuccess(LoginRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        // Unlike the other calls in this package, login also records the server's last login and
        // creation times.
        session.last_login = res.lastLogin;
        session.created_time = res.createdTime;
        Logger.debug(url + " RES:" + res);

    }

    @Override public void onFailure(int code, byte[] body) {
        // nop
    }
}
