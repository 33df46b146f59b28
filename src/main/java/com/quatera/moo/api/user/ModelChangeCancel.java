/*
 * Posts a ModelChangeReq to the given url, using the same request and reply types as ModelChange.
 * connect reads the session id and key when it runs. A successful reply replaces them in the
 * shared SessionData, and a failure leaves them as they were.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class ModelChangeCancel extends AbstractHttp<ModelChangeRes> {
    private SessionData session;

    public ModelChangeCancel(String targetUrl, ModelChangeReq req, SessionData session) {
        url = targetUrl;
        this.session = session;
        // json is a String built once, so later edits to req are not sent.
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(httpRequest, session.sessionId, session.cryptoKey);
        connectInternal(env, httpRequest);
    }

    @Override protected ModelChangeRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, ModelChangeRes.class);
    }

    @Override public void onSuccess(ModelChangeRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override public void onFailure(int code, byte[] body) {
        // do nothing.
    }
}
