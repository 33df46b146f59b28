/*
 * Posts a request to run a roulette, with RouletteReq giving the roulette id and count, and
 * follows the same connect, parse and session update steps as RouletteList. The one difference is
 * in the constructor, which presets the retry counter before logging the JSON.
 */
package com.quatera.moo.api.deco;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.deco.model.RouletteReq;
import com.quatera.moo.api.deco.model.RouletteRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RouletteRun extends AbstractHttp<RouletteRes> {
	private SessionData session;

	public RouletteRun(final String url, final RouletteReq req, final SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		// Starting the count at MAX_RETRY_COUNT makes the first transfer failure final, so this
		// request is not retried automatically.
		this.setRetryCount(MAX_RETRY_COUNT);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(final Environment environment) {
		final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}

	@Override
	protected RouletteRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, RouletteRes.class);
	}

	@Override
	public void onSuccess(final RouletteRes res) {
		// Stores the reply's session id and key in the shared SessionData, so any later request
		// built from it uses this pair.
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(final int status, final byte[] content) {

	}
}
