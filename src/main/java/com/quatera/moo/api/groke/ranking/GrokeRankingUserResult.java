/*
 * Posts a GrokeRankingUserRankReq, the same request type GrokeRankingUserProgress uses, but
 * decodes the reply into GrokeRankingUserResultRes. Session handling matches the sibling classes:
 * the shared id and key go out with the request, the key decodes the reply, and success stores the
 * returned pair.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankReq;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserResultRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeRankingUserResult extends AbstractHttp<GrokeRankingUserResultRes> {
	private SessionData session;

	public GrokeRankingUserResult(String url, GrokeRankingUserRankReq model, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(model);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(final Environment environment) {
		final Net.HttpRequest request = new Net.HttpRequest("POST");
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}

	@Override
	protected GrokeRankingUserResultRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
		// The response class passed here decides which fields are filled from the decoded reply.
		return convertRes(httpResponse, session.cryptoKey, GrokeRankingUserResultRes.class);
	}

	@Override
	public void onSuccess(GrokeRankingUserResultRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(final int statusCode, final byte[] message) {
	}
}
