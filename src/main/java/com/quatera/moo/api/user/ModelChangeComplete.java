/*
 * Posts a ModelChangeReq and keeps the shared SessionData current. The id and key are read when
 * connect runs and are replaced by the pair in a successful ModelChangeRes.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class ModelChangeComplete extends AbstractHttp<ModelChangeRes> {
    private SessionData session;

    public ModelChangeComplete(String targetUrl, ModelChangeReq req, SessionData session) {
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

    @Override protected ModelChangeRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        // Decoding uses the session key as it stands when this runs, not one captured in the
        // constructor.
        return convertRes(httpResponse, session.cryptoKey, ModelChangeRes.class);
    }

    @Override public void onSuccess(ModelChangeRes res) {
        // Both fields are replaced together, so the next request built from this SessionData sends
        // the new pair.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override public void onFailure(int code, byte[] body) {
        // do nothing.
    }
}
