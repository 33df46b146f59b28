/*
 * Posts an Android limited package purchase under a shared session and reads the result as
 * PurchaseLimitedPackageRes, the reply type the desktop and iOS limited package calls also use.
 * The constructor turns the request model into json and logs it, and connect sends it through
 * processReq with the current session id and key. convertResponse decodes the body with the
 * session key, and onSuccess copies the returned id and key into the session.
 */
package com.quatera.moo.api.purchase;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.purchase.model.PurchaseAndroidLimitedPackageReq;
import com.quatera.moo.api.purchase.model.PurchaseLimitedPackageRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class PurchaseAndroidLimitedPackage extends AbstractHttp<PurchaseLimitedPackageRes> {
	/**
	 * Held by reference, so the id and key written in onSuccess are seen by every other holder of
	 * this SessionData.
	 */
	private SessionData session;

	public PurchaseAndroidLimitedPackage(String url, PurchaseAndroidLimitedPackageReq reqModel, SessionData session) {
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
	protected PurchaseLimitedPackageRes convertResponse(Net.HttpResponse response) throws Exception {
		return convertRes(response, session.cryptoKey, PurchaseLimitedPackageRes.class);
	}

	@Override
	public void onSuccess(PurchaseLimitedPackageRes resModel) {
		// Id and key are taken together from one reply so they stay paired.
		this.session.sessionId = resModel.sessionId;
		this.session.cryptoKey = resModel.cryptoKey;
		Logger.debug(url + " RES:" + resModel);
	}

	@Override
	public void onFailure(int status, byte[] res) {
	}

}
