/*
 * Posts a CargoCreateReq through AbstractHttp and converts the reply into a CargoCreateRes.
 * connect passes the session's current id and key to processReq, and a successful reply replaces
 * both in the shared SessionData.
 */
package com.quatera.moo.api.groke.cargo;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.cargo.model.CargoCreateReq;
import com.quatera.moo.api.groke.cargo.model.CargoCreateRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class CargoCreate extends AbstractHttp<CargoCreateRes> {
	private SessionData session;

	public CargoCreate(String url, CargoCreateReq cargoCreateReq, SessionData session) {
		this.url=url;
		this.session=session;
		// The body is serialized once here and is not rebuilt on each connect.
		this.json=asJson(cargoCreateReq);
		Logger.debug(url + " REQUEST JSON:"+json);
	}

	@Override
	public void onSuccess(CargoCreateRes res) {
		session.sessionId=res.sessionId;
		session.cryptoKey=res.cryptoKey;
		Logger.debug(url + " RES:"+res);
	}

	@Override
	protected CargoCreateRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// Converts with whatever key the session holds at the moment the response is converted.
		return convertRes(httpResponse, session.cryptoKey, CargoCreateRes.class);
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
