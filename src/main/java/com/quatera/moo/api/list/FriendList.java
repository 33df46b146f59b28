/*
 * Sends one POST call for the friend list through AbstractHttp and keeps a shared SessionData
 * current. connect reads the session's id and key at send time, convertResponse reads the key
 * again to build a FriendListRes, and onSuccess writes the reply's id and key back, so the next
 * call made with that session uses the new pair.
 */
package com.quatera.moo.api.list;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendListReq;
import com.quatera.moo.api.social.model.FriendListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FriendList extends AbstractHttp<FriendListRes> {
    /**
     * Only a reference is stored, so a later onSuccess updates the object every other request
     * holding this session sees.
     */
    private SessionData session;

    public FriendList(final String url, final FriendListReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        // The body is turned into JSON once, here; changing req after construction has no effect
        // on what is sent.
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(final Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        // Values are read when connect runs, not when the object is built.
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override
    protected FriendListRes convertResponse(final Net.HttpResponse response)
            throws Exception {
        return convertRes(response, session.cryptoKey, FriendListRes.class);
    }

    @Override
    public void onSuccess(final FriendListRes res) {
        // The reply's id and key replace the old ones outright, with no null check.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] body) {

    }
}
