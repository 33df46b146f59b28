/*
 * Sends a HelpRequestReq as a POST through AbstractHttp and converts the reply into a
 * HelpRequestRes. connect passes the session's id and key to processReq, and a successful reply
 * overwrites both so that later calls use them.
 */
package com.quatera.moo.api.groke.help;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.help.model.HelpRequestReq;
import com.quatera.moo.api.groke.help.model.HelpRequestRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class HelpRequest extends AbstractHttp<HelpRequestRes> {
	private SessionData session;

	public HelpRequest(String url, HelpRequestReq helpRequestReq, SessionData session) {
		this.url=url;
		this.session=session;
		// The body is produced once, here, and reused by connect.
		this.json=asJson(helpRequestReq);
		Logger.debug(url + " REQUEST JSON:"+json);
	}

	@Override
	public void onSuccess(HelpRequestRes res) {
		session.sessionId=res.sessionId;
		session.cryptoKey=res.cryptoKey;
		Logger.debug(url + " RES:"+res);
	}

	@Override
	protected HelpRequestRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// Uses the key that the session holds when the response is converted.
		return convertRes(httpResponse, session.cryptoKey, HelpRequestRes.class);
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
