package com.quatera.moo.api.social2;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social2.model.RecommendDataListRes;
import com.quatera.moo.api.social2.model.RecommendDataListReq;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

/**
 * Fetches the recommended gardens with their save data. Each success replaces the session id and key with the ones in the response.
 */
public class RecommendDataList extends AbstractHttp<RecommendDataListRes> {
	private final SessionData session;

	public RecommendDataList(String url, RecommendDataListReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug(url + " REQUEST JSON:" + this.json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(env, request);
	}

	@Override
	protected RecommendDataListRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// Decodes with the key that signed the request; onSuccess swaps in the new key after this.
		return convertRes(httpResponse, session.cryptoKey, RecommendDataListRes.class);
	}

	@Override
	public void onSuccess(RecommendDataListRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	/**
	 * Does nothing, so a failed call leaves the session's id and key unchanged.
	 */
	@Override
	public void onFailure(int statusCode, byte[] body) {
	}
}
