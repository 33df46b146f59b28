/*
 * Posts a coordinate purchase and, on success, moves the shared SessionData to the id and key the
 * server returns. The request body and the retry counter are set in the constructor, so both are
 * fixed before connect is first called. connect then builds the POST from the session's current
 * values.
 */
package com.quatera.moo.api.coordinate;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.coordinate.model.CoordinatePurchaseReq;
import com.quatera.moo.api.coordinate.model.CoordinatePurchaseRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

/**
 * Purchase request. Like RouletteRun, it is not retried automatically.
 */
public class CoordinatePurchase extends AbstractHttp<CoordinatePurchaseRes> {
    private final SessionData session;

    public CoordinatePurchase(String url, CoordinatePurchaseReq req, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);
        // Starting the count at MAX_RETRY_COUNT makes the first transfer failure final, so this
        // request is not retried automatically.
        setRetryCount(MAX_RETRY_COUNT);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void onSuccess(CoordinatePurchaseRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    protected CoordinatePurchaseRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, CoordinatePurchaseRes.class);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        // The session is read at send time, so a purchase built earlier still uses the id and key
        // from the latest successful request sharing this SessionData.
        processReq(httpRequest, session.sessionId, session.cryptoKey);
        connectInternal(env, httpRequest);
    }

    @Override
    public void onFailure(int statusCode, byte[] body) {
        // NOOP
    }
}
