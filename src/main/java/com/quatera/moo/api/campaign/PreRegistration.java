/*
 * Posts a pre-registration request and carries the session forward on success. The body is
 * serialized once at construction. connect reads session.sessionId and session.cryptoKey at send
 * time, and the reply is decoded with session.cryptoKey before onSuccess swaps in the returned
 * pair.
 */
package com.quatera.moo.api.campaign;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.campaign.model.PreRegistrationReq;
import com.quatera.moo.api.campaign.model.PreRegistrationRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class PreRegistration extends AbstractHttp<PreRegistrationRes> {

    private SessionData session;

    public PreRegistration(String url, PreRegistrationReq req, SessionData session) {
        this.url = url;

        this.session = session;

        json = asJson(req);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        // The id and key are read when connect runs, not when the object is built, so a request
        // constructed before another one succeeds still sends the newer pair.
        processReq(httpRequest, session.sessionId, session.cryptoKey);
        connectInternal(env, httpRequest);
    }

    @Override
    protected PreRegistrationRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        return convertRes(httpResponse, session.cryptoKey, PreRegistrationRes.class);
    }

    @Override
    public void onSuccess(PreRegistrationRes res) {
        // Only this success path changes the session; onFailure leaves the previous id and key in
        // place.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] body) {

    }


}
