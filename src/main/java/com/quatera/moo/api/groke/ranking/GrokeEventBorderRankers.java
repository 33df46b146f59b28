/*
 * Sends a GrokeEventBorderRankersReq and decodes the reply into GrokeEventBorderRankersRes. The
 * model is passed to asJson once, in the constructor. connect then builds a POST around it with
 * the session id and key held at that moment, and a successful reply hands the session a fresh id
 * and key for the next call.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeEventBorderRankers extends AbstractHttp<GrokeEventBorderRankersRes> {
	private SessionData session;

	public GrokeEventBorderRankers(String url, GrokeEventBorderRankersReq model, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(model);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void onSuccess(GrokeEventBorderRankersRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	/**
	 * Nothing is written here, so after a failure the session keeps the id and key it had before
	 * this call.
	 */
	@Override
	public void onFailure(int statusCode, byte[] msg) {
	}

	@Override
	protected GrokeEventBorderRankersRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, GrokeEventBorderRankersRes.class);
	}

	@Override
	public void connect(final Environment environment) {
		final Net.HttpRequest request = new Net.HttpRequest("POST");
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}
}
