/*
 * Sends a FriendRejectReq as JSON in a POST to the given url, with the shared session's id and
 * key, and converts the reply into a FriendRejectRes with the session key. On success the reply's
 * id and key overwrite the session's, so the next call uses the new pair.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendRejectReq;
import com.quatera.moo.api.social.model.FriendRejectRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

/**
 * フレンド 申請拒否 通信クラス
 */
public class FriendReject extends AbstractHttp<FriendRejectRes> {
	private SessionData session;

	public FriendReject(String url, FriendRejectReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug("REQUEST JSON:" + this.json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		// The session values are read when connect runs, not when the object is built.
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(env, request);
	}

	@Override
	protected FriendRejectRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, this.session.cryptoKey, FriendRejectRes.class);
	}

	@Override
	public void onSuccess(FriendRejectRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {
	}
}
