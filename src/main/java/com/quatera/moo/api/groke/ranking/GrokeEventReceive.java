/*
 * Posts a GrokeEventReceiveReq and turns the reply into GrokeEventReceiveRes. Requests, reply
 * decoding and the session update all go through one SessionData, whose id and key are read at
 * send time and rewritten on success. On failure the session is left as it was.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeEventReceive extends AbstractHttp<GrokeEventReceiveRes> {
	private SessionData session;

	public GrokeEventReceive(String url, GrokeEventReceiveReq model, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(model);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void onSuccess(GrokeEventReceiveRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] msg) {
	}

	@Override
	protected GrokeEventReceiveRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
		// The res given to onSuccess is the one built here, so the reply is decoded with the old
		// key before onSuccess stores the new key from that reply.
		return convertRes(httpResponse, session.cryptoKey, GrokeEventReceiveRes.class);
	}

	@Override
	public void connect(final Environment environment) {
		final Net.HttpRequest request = new Net.HttpRequest("POST");
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}
}
