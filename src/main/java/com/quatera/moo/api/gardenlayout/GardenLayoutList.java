/*
 * Sends a GardenLayoutListReq as a POST and maps the decoded reply to a GardenLayoutListRes,
 * keeping the shared SessionData current. The constructor serializes and logs the request once.
 * connect passes the session's id and key to processReq before connectInternal sends the request.
 */
package com.quatera.moo.api.gardenlayout;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutListReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GardenLayoutList extends AbstractHttp<GardenLayoutListRes> {

    private final SessionData session;

    public GardenLayoutList(String url, GardenLayoutListReq req, SessionData session) {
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
    protected GardenLayoutListRes convertResponse(Net.HttpResponse response) throws Exception {
        return convertRes(response, session.cryptoKey, GardenLayoutListRes.class);
    }

    @Override
    public void onSuccess(GardenLayoutListRes res) {
        // The id and key from the reply overwrite the session's values, and later calls using this
        // SessionData rely on that pair.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(this.url + " RES:" + res);
    }

    /**
     * No session update on failure.
     */
    @Override
    public void onFailure(int statusCode, byte[] body) {
    }
}
