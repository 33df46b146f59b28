/*
 * Fetches a URL with GET and hands back the raw HTTP response unchanged, leaving success and
 * failure handling empty.
 */
package com.quatera.moo.api.event;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.framework.Environment;

public class HttpResponseGetter extends AbstractHttp<Net.HttpResponse> {

	/**
	 * The environment argument is not stored, so only the URL is kept.
	 */
	public HttpResponseGetter(String url, Environment environment) {
		this.url = url;
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
		req.setUrl(this.url);
		// 60 * 1000 milliseconds gives a 60-second timeout.
		req.setTimeOut(60 * 1000);
		connectInternal(env, req);
	}

	@Override
	protected Net.HttpResponse convertResponse(final Net.HttpResponse res) throws Exception {
		return res;
	}

	@Override
	public void onSuccess(final Net.HttpResponse response) {
	}

	@Override
	public void onFailure(final int statusCode, final byte[] bytes) {
	}
}
