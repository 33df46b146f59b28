/*
 * Posts a GardenLayoutThumbnailReq and reads the reply as a GardenLayoutThumbnailRes, with the
 * same per-call session handling as the other layout calls.
 */
package com.quatera.moo.api.gardenlayout;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutThumbnailReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutThumbnailRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GardenLayoutThumbnail extends AbstractHttp<GardenLayoutThumbnailRes> {

    private final SessionData session;

    public GardenLayoutThumbnail(String url, GardenLayoutThumbnailReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug("REQUEST JSON:" + this.json );
    }

    @Override
    public void connect(Environment environment) {
        Net.HttpRequest request = new Net.HttpRequest("POST");
        // processReq receives the session id and key as they are at connect time. A call built
        // earlier but connected later therefore uses the newer values.
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(environment, request);
    }

    @Override
    protected GardenLayoutThumbnailRes convertResponse(Net.HttpResponse response) throws Exception {
        return convertRes(response, session.cryptoKey, GardenLayoutThumbnailRes.class);
    }

    @Override
    public void onSuccess(GardenLayoutThumbnailRes res) {
        // Replaces the session id and key with the reply's, ready for the next call.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(this.url + " RES:" + res);
    }

    /**
     * The session is not touched on failure.
     */
    @Override
    public void onFailure(int statusCode, byte[] body) {
    }
}
