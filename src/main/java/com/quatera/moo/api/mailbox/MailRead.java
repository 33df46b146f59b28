/*
 * Posts a request to read mail. The shared SessionData supplies the id and key to processReq at
 * connect time and the key to convertRes for the MailReadRes. onSuccess then stores the id and key
 * from the reply so the next request uses them.
 */
package com.quatera.moo.api.mailbox;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.mailbox.model.MailReadReq;
import com.quatera.moo.api.mailbox.model.MailReadRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class MailRead extends AbstractHttp<MailReadRes> {
    private SessionData session;

    public MailRead(final String url, final MailReadReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        // The JSON is made here, once, from req.
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(final Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override
    protected MailReadRes convertResponse(final Net.HttpResponse response)
            throws Exception {
        return convertRes(response, session.cryptoKey, MailReadRes.class);
    }

    @Override
    public void onSuccess(final MailReadRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] body) {

    }
}
