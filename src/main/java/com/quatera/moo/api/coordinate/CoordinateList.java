/*
 * Posts a coordinate list request and advances the shared session on success. The constructor
 * serializes the request and logs it together with its URL. connect reads the session's current id
 * and key when it runs, and convertResponse decodes the reply with the key held at that moment.
 * onSuccess then stores the reply's new id and key.
 */
package com.quatera.moo.api.coordinate;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.coordinate.model.CoordinateListReq;
import com.quatera.moo.api.coordinate.model.CoordinateListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class CoordinateList extends AbstractHttp<CoordinateListRes> {
    private SessionData session;
    public CoordinateList(String url, CoordinateListReq req, SessionData session) {
        this.url = url;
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

    @Override
    protected CoordinateListRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, CoordinateListRes.class);
    }

    @Override
    public void onSuccess(CoordinateListRes res) {
        session.sessionId = res.sessionId;
        // Both values come from the same reply, so the session keeps the id and key as a matched
        // pair.
        session.cryptoKey = res.cryptoKey;
        Logger.debug(CoordinateList.this.url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] body) {
        // NOOP
    }

}
