package com.quatera.moo.api.loginbonus;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.loginbonus.model.LoginBonusReceiveReq;
import com.quatera.moo.api.loginbonus.model.LoginBonusReceiveRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class LoginBonusReceive extends AbstractHttp<LoginBonusReceiveRes> {
    private SessionData session;

    public LoginBonusReceive(final String url, final LoginBonusReceiveReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        // Serialised once here, so the request body and the debug log both reflect req as it was
        // at construction.
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(final Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override
    protected LoginBonusReceiveRes convertResponse(final Net.HttpResponse response)
            throws Exception {
        return convertRes(response, session.cryptoKey, LoginBonusReceiveRes.class);
    }

    @Override
    public void onSuccess(final LoginBonusReceiveRes res) {
        // Both fields are replaced together, so the session never holds an id from one reply and a
        // key from another after this method returns.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] body) {

    }
}
