/*
 * Posts a serialized FriendGardenReq to the given url with the shared session's id and key, and
 * builds from the response a FriendGardenRes carrying user data, tiles and core data, converted
 * with the session key. Each success stores the returned id and key back into the session for the
 * next call.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendGardenReq;
import com.quatera.moo.api.social.model.FriendGardenRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

/**
 * フレンドの庭データを取得
 */
public class FriendGarden extends AbstractHttp<FriendGardenRes> {
	/**
	 * The same object the caller passed in; onSuccess writes into it rather than into a copy.
	 */
	private SessionData session;

	public FriendGarden(String url, FriendGardenReq req, SessionData session) {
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
	protected FriendGardenRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, this.session.cryptoKey, FriendGardenRes.class);
	}

	@Override
	public void onSuccess(FriendGardenRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {
	}
}
