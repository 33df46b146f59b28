/*
 * Sends a GrokeRankingRankersReq and reads back a GrokeRankingRankersRes, sharing one SessionData
 * with the other request classes. The session id and crypto key go out with the request, the same
 * key decodes the reply, and onSuccess stores whatever pair the server sent back.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersReq;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeEventRankers extends AbstractHttp<GrokeRankingRankersRes> {
	private SessionData session;

	public GrokeEventRankers(String url, GrokeRankingRankersReq model, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(model);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void onSuccess(GrokeRankingRankersRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] msg) {
	}

	@Override
	protected GrokeRankingRankersRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, GrokeRankingRankersRes.class);
	}

	@Override
	public void connect(final Environment environment) {
		final Net.HttpRequest request = new Net.HttpRequest("POST");
		// The pair is read here, not in the constructor, so if another request's onSuccess
		// replaced it after this object was built, the newer pair is the one sent.
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}
}
