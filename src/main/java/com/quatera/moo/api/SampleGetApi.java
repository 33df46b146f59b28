/*
 * Sends a GET request to a fixed web address and decodes the response body as UTF-8 text.
 * Subclasses receive that text in onSuccess, or the status code and raw bytes in onFailure.
 */
package com.quatera.moo.api;

import com.badlogic.gdx.Net;
import com.quatera.moo.framework.Environment;

/**
 * for sample
 */
public abstract class SampleGetApi extends AbstractHttp<String> {

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
		req.setUrl("http://www.yahoo.co.jp");
		connectInternal(env, req);
	}

	@Override
	protected String convertResponse(Net.HttpResponse res) throws Exception {
		byte[] bytes = res.getResult();
		return new String(bytes, "UTF-8");
	}

	@Override
	public abstract void onSuccess(final String response);

	@Override
	public abstract void onFailure(int statusCode, byte[] bytes);
}
