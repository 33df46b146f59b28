/*
 * Posts a serialized FriendRequestReq to the given url with the shared session's id and key, and
 * converts the reply with that key. Each success writes the reply's session id and key back into
 * the shared SessionData; a failure leaves it untouched.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendRequestReq;
import com.quatera.moo.api.social.model.FriendRequestRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FriendRequest extends AbstractHttp<FriendRequestRes> {
	/**
	 * Kept by reference, so the updates made in onSuccess reach the caller and every other holder
	 * of this SessionData.
	 */
	private SessionData session;

	public FriendRequest(String url, FriendRequestReq req, SessionData session) {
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
	protected FriendRequestRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, this.session.cryptoKey, FriendRequestRes.class);
	}

	@Override
	public void onSuccess(FriendRequestRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug("/friend/req RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {
	}
}
