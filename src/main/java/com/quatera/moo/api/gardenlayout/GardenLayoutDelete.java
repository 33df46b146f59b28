/*
 * Posts a GardenLayoutDeleteReq and reads the reply as a GardenLayoutDeleteRes. connect signs the
 * call with the session's current id and key. convertResponse decodes with whatever key the
 * session holds when it runs.
 */
package com.quatera.moo.api.gardenlayout;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutDeleteReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutDeleteRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GardenLayoutDelete extends AbstractHttp<GardenLayoutDeleteRes> {

    private final SessionData session;

    public GardenLayoutDelete(String url, GardenLayoutDeleteReq req, SessionData session) {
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
    protected GardenLayoutDeleteRes convertResponse(Net.HttpResponse response) throws Exception {
        return convertRes(response, session.cryptoKey, GardenLayoutDeleteRes.class);
    }

    @Override
    public void onSuccess(GardenLayoutDeleteRes res) {
        // Both values are replaced from the reply before logging, so the next call that shares
        // this SessionData sends the new id and key.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(this.url + " RES:" + res);
    }

    /**
     * The session stays unchanged on failure.
     */
    @Override
    public void onFailure(int statusCode, byte[] body) {
    }
}
