/*
 * Posts the JSON form of a FriendApprovalReq to a caller-given url, handing the shared session's
 * id and key to processReq, then converts the reply using the session key. On success the reply's
 * session id and key replace the session's own, so later calls use the new pair.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendApprovalReq;
import com.quatera.moo.api.social.model.FriendApprovalRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FriendApproval extends AbstractHttp<FriendApprovalRes> {
	private SessionData session;

	public FriendApproval(String url, FriendApprovalReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug("REQUEST JSON:" + this.json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		// The session fields are read when connect runs, not in the constructor, so values written
		// by earlier successes are picked up.
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(env, request);
	}

	@Override
	protected FriendApprovalRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, this.session.cryptoKey, FriendApprovalRes.class);
	}

	@Override
	public void onSuccess(FriendApprovalRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {
	}
}
