package com.quatera.moo.api.loginbonus;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.loginbonus.model.LoginBonusListReq;
import com.quatera.moo.api.loginbonus.model.LoginBonusListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class LoginBonusList extends AbstractHttp<LoginBonusListRes> {
    private SessionData session;

    public LoginBonusList(final String url, final LoginBonusListReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        // The JSON is fixed at construction and logged at debug level, so the log shows exactly
        // what body the request was built from.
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
    protected LoginBonusListRes convertResponse(final Net.HttpResponse response)
            throws Exception {
        return convertRes(response, session.cryptoKey, LoginBonusListRes.class);
    }

    @Override
    public void onSuccess(final LoginBonusListRes res) {
        session.sessionId = res.sessionId;
        // After this line, a call that shares the session uses the key the reply carried.
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] body) {

    }
}
