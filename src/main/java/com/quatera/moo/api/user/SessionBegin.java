/*
 * Opens a session. The request goes out as zlib-deflated JSON without processReq, and the reply is
 * inflated, read as UTF-8 and mapped to SessionBeginRes. The outgoing request uses no session id
 * or key, so this call can fill an empty SessionData. onSuccess stores the returned id and key for
 * later session-bound calls.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.user.model.SessionBeginReq;
import com.quatera.moo.api.user.model.SessionBeginRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.ZlibUtils;

import java.io.ByteArrayInputStream;

public class SessionBegin extends AbstractHttp<SessionBeginRes> {
    private SessionData session;

    public SessionBegin(String targetUrl, SessionBeginReq req, SessionData session) {
        url = targetUrl;
        this.session = session;
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        setUrlAndBaseHeaders(httpRequest, url);
        byte[] deflated = deflateJson(json);
        // The declared length is the compressed byte count, which differs from the JSON string
        // length.
        httpRequest.setContent(new ByteArrayInputStream(deflated), deflated.length);
        connectInternal(env, httpRequest);
    }

    @Override protected SessionBeginRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        // The reply is decompressed and parsed without using the session key.
        byte[] inflated = ZlibUtils.inflate(httpResponse.getResult());
        String responseString = new String(inflated, ApiConstants.UTF8);
        return fromJson(responseString, SessionBeginRes.class);
    }

    @Override public void onSuccess(SessionBeginRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug("/user/session RES:" + res);
    }

    @Override public void onFailure(int code, byte[] body) {
        // do nothing.
    }
}
