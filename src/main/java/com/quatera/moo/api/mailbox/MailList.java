/*
 * Posts a mail list call and keeps the shared SessionData current. connect reads the session id
 * and key when it runs. convertResponse reads the key to build a MailListRes. onSuccess copies the
 * reply's id and key back into the session for the next call.
 */
package com.quatera.moo.api.mailbox;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.mailbox.model.MailListReq;
import com.quatera.moo.api.mailbox.model.MailListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

@Deprecated
public class MailList extends AbstractHttp<MailListRes> {
    /**
     * The caller's session object itself, so updates made here are visible to every request built
     * with it.
     */
    private SessionData session;

    public MailList(final String url, final MailListReq req, final SessionData session) {
        this.url = url;
        this.session = session;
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
    protected MailListRes convertResponse(final Net.HttpResponse response)
            throws Exception {
        // Reads the key at conversion time, and onSuccess replaces it later.
        return convertRes(response, session.cryptoKey, MailListRes.class);
    }

    @Override
    public void onSuccess(final MailListRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] body) {

    }
}
