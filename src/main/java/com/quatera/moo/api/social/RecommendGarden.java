/*
 * Posts a garden recommendation request in JSON with the session's id and crypto key, then decodes
 * the reply with that key. A successful reply replaces the session's id and key, and later
 * requests made with the same session send those values.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.RecommendGardenReq;
import com.quatera.moo.api.social.model.RecommendGardenRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RecommendGarden extends AbstractHttp<RecommendGardenRes> {
	private SessionData session;

	public RecommendGarden(String url, RecommendGardenReq request, SessionData session, Environment environment) {
		this.url = url;
		this.session = session;
		this.json = asJson(request);
		// The JSON is built once, when the object is created.
		Logger.debug(this.url + " REQUEST JSON:" + this.json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		// The session must hold an id and key before connect is called.
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected RecommendGardenRes convertResponse(final Net.HttpResponse res) throws Exception {
		// Decoding uses session.cryptoKey as it is when the reply arrives, before onSuccess
		// changes it.
		return convertRes(res, session.cryptoKey, RecommendGardenRes.class);
	}

	@Override
	public void onSuccess(final RecommendGardenRes response) {
		// The session object is shared, so each caller holding it sees the new id and key.
		session.sessionId = response.sessionId;
		session.cryptoKey = response.cryptoKey;
		Logger.debug(this.url + " RES:" + response);
	}

	@Override
	public void onFailure(final int statusCode, final byte[] bytes) {
	}
}
