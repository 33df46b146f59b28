/*
 * Calls the limited package list API. The constructor serializes the request to JSON and logs it.
 * connect sends a POST through processReq and connectInternal with the current session id and
 * crypto key. convertResponse decodes the reply with the session key, and onSuccess stores the
 * returned session id and key back into the shared SessionData.
 */
package com.quatera.moo.api.limitedpackage;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListReq;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class LimitedPackageList extends AbstractHttp<LimitedPackageListRes> {

    private SessionData session;

    public LimitedPackageList(String url, LimitedPackageListReq req, SessionData session) {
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
    protected LimitedPackageListRes convertResponse(Net.HttpResponse response) throws Exception {
        // This reads session.cryptoKey when it is called, so it uses whatever key the session
        // holds at that moment.
        return convertRes(response, session.cryptoKey, LimitedPackageListRes.class);
    }

    @Override
    public void onSuccess(LimitedPackageListRes res) {
        // Copying these into the shared session means later calls made with the same SessionData
        // send and decode with the values this response returned.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);

    }

    @Override
    public void onFailure(int statusCode, byte[] body) {
    }

}
