/*
 * Posts a DiffAssetReq and reads the reply as a DiffAssetRes, keeping the shared SessionData in
 * step. The constructor serializes the request once. connect passes the session's current id and
 * key to processReq. convertResponse decodes with the key the session holds at that time, and
 * onSuccess replaces both values with the pair from the reply.
 */
package com.quatera.moo.api.diffasset;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.diffasset.model.DiffAssetReq;
import com.quatera.moo.api.diffasset.model.DiffAssetRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class DiffAsset extends AbstractHttp<DiffAssetRes> {

    private final SessionData session;

    public DiffAsset(String url, DiffAssetReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug("REQUEST JSON:" + this.json );
    }

    @Override
    public void connect(Environment environment) {
        Net.HttpRequest request = new Net.HttpRequest("POST");
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(environment, request);
    }

    @Override
    protected DiffAssetRes convertResponse(Net.HttpResponse response) throws Exception {
        return convertRes(response, session.cryptoKey, DiffAssetRes.class);
    }

    @Override
    public void onSuccess(DiffAssetRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(this.url + " RES:" + res);
    }

    /**
     * Failure leaves the session as it was, so the next call reuses the old id and key.
     */
    @Override
    public void onFailure(int statusCode, byte[] body) {
    }
}
