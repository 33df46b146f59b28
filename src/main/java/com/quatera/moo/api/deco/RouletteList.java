/*
 * Posts a roulette list request through the same flow as the other AbstractHttp calls: the
 * constructor serializes and logs the JSON, connect sends a POST prepared by processReq with the
 * session id and key, and convertResponse parses the reply into RouletteListRes with that key.
 */
package com.quatera.moo.api.deco;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.deco.model.RouletteListReq;
import com.quatera.moo.api.deco.model.RouletteListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RouletteList extends AbstractHttp<RouletteListRes> {
	private SessionData session;

	public RouletteList(final String url, final RouletteListReq req, final SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(final Environment environment) {
		final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}

	@Override
	protected RouletteListRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, RouletteListRes.class);
	}

	@Override
	public void onSuccess(final RouletteListRes res) {
		// RouletteListRes declares its own sessionId and cryptoKey, and both replace the shared
		// session values here; a failure, handled by the empty onFailure, keeps the old pair.
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(final int status, final byte[] content) {

	}
}
