/*
 * Calls the limited package purchase API. The request object is serialized to JSON and logged at
 * construction, connect posts it with the session id and crypto key, and convertResponse decodes
 * the reply with the session key. On success the returned session id and key replace those in the
 * shared SessionData.
 */
package com.quatera.moo.api.limitedpackage;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.limitedpackage.model.LimitedPackagePurchaseReq;
import com.quatera.moo.api.limitedpackage.model.LimitedPackagePurchaseRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class LimitedPackagePurchase extends AbstractHttp<LimitedPackagePurchaseRes> {

    private SessionData session;

    public LimitedPackagePurchase(String url, LimitedPackagePurchaseReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override
    protected LimitedPackagePurchaseRes convertResponse(Net.HttpResponse response) throws Exception {
        // The key is read from the session at call time rather than captured at construction, so
        // it reflects any update made by an earlier call.
        return convertRes(response, session.cryptoKey, LimitedPackagePurchaseRes.class);
    }

    @Override
    public void onSuccess(LimitedPackagePurchaseRes res) {
        // Later calls that share this SessionData will send and decode with these returned values.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] body) {
    }
}
