/*
 * Sends a CargoPublishReq as a POST through AbstractHttp and converts the reply into a
 * CargoPublishRes. connect hands the session's id and key to processReq, and onSuccess overwrites
 * both with the values from the reply.
 */
package com.quatera.moo.api.groke.cargo;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.cargo.model.CargoPublishReq;
import com.quatera.moo.api.groke.cargo.model.CargoPublishRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class CargoPublish extends AbstractHttp<CargoPublishRes> {
	private SessionData session;

	public CargoPublish(String url, CargoPublishReq cargoPublishReq, SessionData session) {
		this.url=url;
		this.session=session;
		// The JSON is produced here once, so later connects send this same body.
		this.json=asJson(cargoPublishReq);
		Logger.debug(url + " REQUEST JSON:"+json);
	}

	@Override
	public void onSuccess(CargoPublishRes res) {
		session.sessionId=res.sessionId;
		session.cryptoKey=res.cryptoKey;
		Logger.debug(url + " RES:"+res);
	}

	@Override
	protected CargoPublishRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// The key comes from the session at conversion time, not from construction time.
		return convertRes(httpResponse, session.cryptoKey, CargoPublishRes.class);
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
