/*
 * Posts a GardenLayoutRenameReq and reads the reply as a GardenLayoutRenameRes. connect reads the
 * session's id and key for processReq. convertResponse reads the key again when it decodes the
 * reply.
 */
package com.quatera.moo.api.gardenlayout;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutRenameReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutRenameRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GardenLayoutRename extends AbstractHttp<GardenLayoutRenameRes> {

    private final SessionData session;

    public GardenLayoutRename(String url, GardenLayoutRenameReq req, SessionData session) {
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
    protected GardenLayoutRenameRes convertResponse(Net.HttpResponse response) throws Exception {
        return convertRes(response, session.cryptoKey, GardenLayoutRenameRes.class);
    }

    @Override
    public void onSuccess(GardenLayoutRenameRes res) {
        // The shared SessionData moves on here: it stores the id and key the server returned,
        // which the next call will send.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(this.url + " RES:" + res);
    }

    /**
     * Leaves the stored id and key as they were.
     */
    @Override
    public void onFailure(int statusCode, byte[] body) {
    }
}
