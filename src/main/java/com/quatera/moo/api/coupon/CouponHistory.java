/*
 * Posts a coupon history request and keeps the shared session current. The constructor turns the
 * request into JSON once and logs it; connect builds a POST, prepares it through processReq with
 * the session id and key, then sends it with connectInternal; convertResponse parses the reply
 * into CouponHistoryRes using the session key.
 */
package com.quatera.moo.api.coupon;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.coupon.model.CouponHistoryReq;
import com.quatera.moo.api.coupon.model.CouponHistoryRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class CouponHistory extends AbstractHttp<CouponHistoryRes> {
	final SessionData session;

	public CouponHistory(final String url, final CouponHistoryReq req, final SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(final Environment environment) {
		final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}

	@Override
	protected CouponHistoryRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, CouponHistoryRes.class);
	}

	@Override
	public void onSuccess(final CouponHistoryRes res) {
		// Replaces the shared session id and key with the reply's pair, so the next call built on
		// this SessionData sends them; the empty onFailure leaves the old pair in place.
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(final int status, final byte[] content) { }
}
