/*
 * Sends a desktop purchase as a POST tied to a shared session. The constructor serializes the
 * request model to json and logs it. connect passes it through processReq with the session id and
 * key, and convertResponse decodes the reply with the session key. onSuccess stores the returned
 * id and key in the SessionData, while onFailure does nothing.
 */
package com.quatera.moo.api.purchase;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.purchase.model.PurchaseDesktopReq;
import com.quatera.moo.api.purchase.model.PurchaseDesktopRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class PurchaseDesktop extends AbstractHttp<PurchaseDesktopRes> {
	/**
	 * Shared session whose id and key are overwritten on each successful reply.
	 */
	private SessionData session;

	public PurchaseDesktop(String url, PurchaseDesktopReq reqModel, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(reqModel);
		Logger.debug("REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(env, request);
	}

	@Override
	protected PurchaseDesktopRes convertResponse(Net.HttpResponse response) throws Exception {
		return convertRes(response, session.cryptoKey, PurchaseDesktopRes.class);
	}

	@Override
	public void onSuccess(PurchaseDesktopRes resModel) {
		// Both fields come from one reply, so the next request on this session uses a matching
		// pair.
		this.session.sessionId = resModel.sessionId;
		this.session.cryptoKey = resModel.cryptoKey;
		Logger.debug(url + " RES:" + resModel);
	}

	@Override
	public void onFailure(int status, byte[] res) {
	}

}
