/*
 * Posts a serialized request model using the session id and crypto key held in a shared
 * SessionData, decodes the reply with the key that session then holds, and on success replaces
 * both values with the pair the reply returns. Each later request on the same session therefore
 * sends the newest pair.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeEvent extends AbstractHttp<GrokeEventRes> {
	private SessionData session;

	public GrokeEvent(String url, GrokeEventReq model, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(model);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void onSuccess(GrokeEventRes res) {
		// The stored values are overwritten, not merged, so a null in the reply clears the stored
		// id or key.
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] msg) {
	}

	@Override
	protected GrokeEventRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, GrokeEventRes.class);
	}

	@Override
	public void connect(final Environment environment) {
		final Net.HttpRequest request = new Net.HttpRequest("POST");
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}
}
