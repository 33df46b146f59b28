/*
 * Posts a sale request through AbstractHttp and updates the shared SessionData with the id and key
 * each successful reply returns. The JSON body is fixed in the constructor, while the session
 * values are read when connect and convertResponse run.
 */
package com.quatera.moo.api.campaign;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.campaign.model.SaleReq;
import com.quatera.moo.api.campaign.model.SaleRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Sale extends AbstractHttp<SaleRes> {
    private final SessionData session;

    public Sale(String url, SaleReq req, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(httpRequest, session.sessionId, session.cryptoKey);
        connectInternal(env, httpRequest);
    }

    @Override
    protected SaleRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        // The key is read again here rather than saved from connect. If another request sharing
        // this SessionData succeeds in between, the reply is decoded with that newer key.
        return convertRes(httpResponse, session.cryptoKey, SaleRes.class);
    }

    @Override
    public void onSuccess(final SaleRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(Sale.this.url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] body) {
        // NOOP
    }
}
