/*
 * Sends a GET request tagged with the session id and crypto key through the shared HTTP base
 * class, then decodes the reply into HelloRes using the same session key. The success and failure
 * handlers only write a debug log line.
 */
package com.quatera.moo.api.hello;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Hello extends AbstractHttp<HelloRes> {

	private SessionData session;

	@Override
	protected HelloRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, HelloRes.class);
	}

	@Override
	public void onFailure(int statusCode, byte[] responseData) {
		Logger.debug("Failure to hello");
	}

	@Override
	public void onSuccess(HelloRes res) {
		Logger.debug("Succeeded to hello");
	}

	public Hello(String url, SessionData session) {
		this.url = url;
		this.session = session;
		// The request body is built once, at construction, from a fresh HelloReq.
		this.json = asJson(new HelloReq());
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest("GET");
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(env, req);
	}
}
