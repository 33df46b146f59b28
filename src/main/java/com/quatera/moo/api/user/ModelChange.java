/*
 * Posts a ModelChangeReq through processReq using the session id and key current when connect
 * runs. It decodes the ModelChangeRes with the session key, and on success stores the returned id
 * and key back into the shared SessionData. ModelChangeCancel, ModelChangeComplete and
 * ModelChangeConfirm take the same request and reply types and run the same steps; they differ
 * only in the url the caller gives them.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class ModelChange extends AbstractHttp<ModelChangeRes> {
    private SessionData session;

    public ModelChange(String targetUrl, ModelChangeReq req, SessionData session) {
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
