/*
 * Posts a GardenLayoutSaveReq and reads the reply as a GardenLayoutSaveRes. The constructor turns
 * the request into JSON and logs it. connect then sends it with the session's current id and key,
 * and the reply is decoded with the session key as it stands at conversion time.
 */
package com.quatera.moo.api.gardenlayout;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutSaveReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutSaveRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GardenLayoutSave extends AbstractHttp<GardenLayoutSaveRes> {

    private final SessionData session;

    public GardenLayoutSave(String url, GardenLayoutSaveReq req, SessionData session) {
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
    protected GardenLayoutSaveRes convertResponse(Net.HttpResponse response) throws Exception {
        return convertRes(response, session.cryptoKey, GardenLayoutSaveRes.class);
    }

    @Override
    public void onSuccess(GardenLayoutSaveRes res) {
        // Copies the new id and key into the shared session so the next request uses them.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(this.url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] body) {
    }
}
