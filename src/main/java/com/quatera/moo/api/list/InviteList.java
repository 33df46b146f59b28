package com.quatera.moo.api.list;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.InviteListReq;
import com.quatera.moo.api.social.model.InviteListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class InviteList extends AbstractHttp<InviteListRes> {
    private SessionData session;

    public InviteList(final String url, final InviteListReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(final Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        // Uses the id and key current at send time, so any onSuccess that finished earlier has
        // already changed them.
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override
    protected InviteListRes convertResponse(final Net.HttpResponse response)
            throws Exception {
        return convertRes(response, session.cryptoKey, InviteListRes.class);
    }

    @Override
    public void onSuccess(final InviteListRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] body) {

    }
}
