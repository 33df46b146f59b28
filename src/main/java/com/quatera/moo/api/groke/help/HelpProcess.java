/*
 * Posts a HelpProcessReq through AbstractHttp and converts the reply into a HelpProcessRes. The
 * shared SessionData supplies the id and key to processReq, and onSuccess stores the new pair from
 * the reply for the next call.
 */
package com.quatera.moo.api.groke.help;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.help.model.HelpProcessReq;
import com.quatera.moo.api.groke.help.model.HelpProcessRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class HelpProcess extends AbstractHttp<HelpProcessRes> {
	private SessionData session;

	public HelpProcess(String url, HelpProcessReq helpProcessReq, SessionData session) {
		this.url=url;
		this.session=session;
		// Serialized once, at construction, rather than on each connect.
		this.json=asJson(helpProcessReq);
		Logger.debug(url + " REQUEST JSON:"+json);
	}

	@Override
	public void onSuccess(HelpProcessRes res) {
		session.sessionId=res.sessionId;
		session.cryptoKey=res.cryptoKey;
		Logger.debug(url + " RES:"+res);
	}

	@Override
	protected HelpProcessRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// Takes the key from the session as it stands when the response is converted.
		return convertRes(httpResponse, session.cryptoKey, HelpProcessRes.class);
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
