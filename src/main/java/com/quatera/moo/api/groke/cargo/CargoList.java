/*
 * Sends a CargoListReq as a POST through AbstractHttp and converts the answer into a CargoListRes.
 * The shared SessionData supplies the id and key for processReq, and each successful answer stores
 * fresh values for the next call.
 */
package com.quatera.moo.api.groke.cargo;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.cargo.model.CargoListReq;
import com.quatera.moo.api.groke.cargo.model.CargoListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class CargoList extends AbstractHttp<CargoListRes> {
	private SessionData session;

	public CargoList(String url, CargoListReq cargoListReq, SessionData session) {
		this.url=url;
		this.session=session;
		// The JSON is built once, at construction, from the request as it stands then.
		this.json=asJson(cargoListReq);
		Logger.debug(url + " REQUEST JSON:"+json);
	}

	@Override
	public void onSuccess(CargoListRes res) {
		session.sessionId=res.sessionId;
		session.cryptoKey=res.cryptoKey;
		Logger.debug(url + " RES:"+res);
	}

	@Override
	protected CargoListRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// Reads the key currently held by the session.
		return convertRes(httpResponse, session.cryptoKey, CargoListRes.class);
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
