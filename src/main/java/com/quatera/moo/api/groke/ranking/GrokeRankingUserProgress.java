/*
 * Posts a GrokeRankingUserRankReq and decodes a GrokeRankingUserRankRes. GrokeRankingUserResult
 * takes the same request type but maps the reply to another response class. Here, too, connect
 * reads the session id and key from the shared SessionData, and onSuccess writes back the pair
 * from the reply.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankReq;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeRankingUserProgress extends AbstractHttp<GrokeRankingUserRankRes> {
	private SessionData session;

	public GrokeRankingUserProgress(String url, GrokeRankingUserRankReq model, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(model);
		// The full request JSON, including whatever the model holds, goes to the debug log.
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(final Environment environment) {
		final Net.HttpRequest request = new Net.HttpRequest("POST");
		// Because connect runs after other requests may have updated the session, this sends the
		// pair current at call time.
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}

	@Override
	protected GrokeRankingUserRankRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, GrokeRankingUserRankRes.class);
	}

	@Override
	public void onSuccess(GrokeRankingUserRankRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(final int statusCode, final byte[] message) {
	}
}
