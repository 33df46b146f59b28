/*
 * Fetches a list of RecommendGardenData entries by posting a serialized RecommendGardenListReq to
 * the given url with the shared session's id and key, then converts the reply using that key. A
 * successful reply's id and key replace the session's, so later calls use them.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.RecommendGardenListReq;
import com.quatera.moo.api.social.model.RecommendGardenListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

/**
 * レコメンド庭一覧の通信クラス
 */
public class RecommendGardenList extends AbstractHttp<RecommendGardenListRes> {
	private SessionData session;

	public RecommendGardenList(String url, RecommendGardenListReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug(url + " REQUEST JSON:" + this.json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		// Credentials are taken from the session at send time, so values stored by earlier
		// successes apply.
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(env, request);
	}

	@Override
	protected RecommendGardenListRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, this.session.cryptoKey, RecommendGardenListRes.class);
	}

	@Override
	public void onSuccess(RecommendGardenListRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {
	}
}
