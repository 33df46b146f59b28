/*
 * Posts a serialized FriendDeleteReq to the given url using the shared session's id and key, and
 * converts the response with the session's key. A successful reply overwrites both values in the
 * shared SessionData; a failure changes nothing.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendDeleteReq;
import com.quatera.moo.api.social.model.FriendDeleteRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

/**
 * フレンド解除
 */
public class FriendDelete extends AbstractHttp<FriendDeleteRes> {
	/**
	 * Held by reference, so onSuccess updates the same object that other requests read.
	 */
	private SessionData session;

	public FriendDelete(String url, FriendDeleteReq req, SessionData session) {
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
	protected FriendDeleteRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, this.session.cryptoKey, FriendDeleteRes.class);
	}

	@Override
	public void onSuccess(FriendDeleteRes res) {
		session.sessionId = res.sessionId;
		// The returned key replaces the old one, and the next request and the conversion of its
		// reply then use it.
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {
	}
}
