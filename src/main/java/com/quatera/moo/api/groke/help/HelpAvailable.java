/*
 * Sends a HelpAvailableReq as a POST through AbstractHttp and converts the answer into a
 * HelpAvailableRes. connect passes the session's current id and key to processReq, and a
 * successful answer replaces both in the shared SessionData.
 */
package com.quatera.moo.api.groke.help;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.help.model.HelpAvailableReq;
import com.quatera.moo.api.groke.help.model.HelpAvailableRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class HelpAvailable extends AbstractHttp<HelpAvailableRes> {
	private SessionData session;

	public HelpAvailable(String url, HelpAvailableReq helpAvailableReq, SessionData session) {
		this.url=url;
		this.session=session;
		// The JSON is built once, here, from the request's state at construction.
		this.json=asJson(helpAvailableReq);
		Logger.debug(url + " REQUEST JSON:"+json);
	}

	@Override
	public void onSuccess(HelpAvailableRes res) {
		session.sessionId=res.sessionId;
		session.cryptoKey=res.cryptoKey;
		Logger.debug(url + " RES:"+res);
	}

	@Override
	protected HelpAvailableRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// Converts with whichever key the session holds when the response arrives for conversion.
		return convertRes(httpResponse, session.cryptoKey, HelpAvailableRes.class);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest request = new Net.HttpRequest("POST");
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {}
}
