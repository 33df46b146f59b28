/*
 * Sends a FriendFavoriteReq as a POST body, with the shared session's current id and key, and
 * turns the response into a FriendFavoriteRes using that key. On success it copies the returned
 * session id and key into the shared SessionData.
 */
package com.quatera.moo.api.social;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social.model.FriendFavoriteReq;
import com.quatera.moo.api.social.model.FriendFavoriteRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FriendFavorite extends AbstractHttp<FriendFavoriteRes> {
	private SessionData session;

	public FriendFavorite(String url, FriendFavoriteReq req, SessionData session) {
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
	protected FriendFavoriteRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// Conversion uses whatever key the session holds at this moment.
		return convertRes(httpResponse, this.session.cryptoKey, FriendFavoriteRes.class);
	}

	@Override
	public void onSuccess(FriendFavoriteRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug("/c/social/fav RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {
	}
}
