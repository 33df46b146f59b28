/*
 * Serializes the request to JSON once, when the object is built. Each connect reads the shared
 * session's id and key at that moment, so a call that runs later uses whatever values are current
 * then. The reply is decoded with session.cryptoKey, and onSuccess then writes the new id and key
 * back into the same session object.
 */
package com.quatera.moo.api.asset;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.asset.model.AssetReq;
import com.quatera.moo.api.asset.model.AssetRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

/**
 * Posts an asset-list query and rotates the session id and crypto key from each successful reply.
 */
public class Asset extends AbstractHttp<AssetRes> {

    /**
     * Shared with other callers. It is read in connect and convertResponse and overwritten in
     * onSuccess.
     */
    private final SessionData session;

    public Asset(String url, AssetReq req, SessionData session) {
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
    protected AssetRes convertResponse(Net.HttpResponse response) throws Exception {
        return convertRes(response, session.cryptoKey, AssetRes.class);
    }

    @Override
    public void onSuccess(AssetRes res) {
        // Replaces the key that convertResponse used, so the next request is built with the new
        // pair.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(this.url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] body) {
    }
}
