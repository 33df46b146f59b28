/*
 * Posts a CargoUpdateReq through AbstractHttp and converts the reply into a CargoUpdateRes. The id
 * and key come from the shared SessionData when connect runs, and a successful reply swaps in new
 * values for later calls.
 */
package com.quatera.moo.api.groke.cargo;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.cargo.model.CargoUpdateReq;
import com.quatera.moo.api.groke.cargo.model.CargoUpdateRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class CargoUpdate extends AbstractHttp<CargoUpdateRes> {
	private SessionData session;

	public CargoUpdate(String url, CargoUpdateReq cargoUpdateReq, SessionData session) {
		this.url=url;
		this.session=session;
		// The body is serialized once, when the object is created.
		this.json=asJson(cargoUpdateReq);
		Logger.debug(url + " REQUEST JSON:"+json);
	}

	@Override
	public void onSuccess(CargoUpdateRes res) {
		session.sessionId=res.sessionId;
		session.cryptoKey=res.cryptoKey;
		Logger.debug(url + " RES:"+res);
	}

	@Override
	protected CargoUpdateRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// Uses the key that the session holds at the moment of conversion.
		return convertRes(httpResponse, session.cryptoKey, CargoUpdateRes.class);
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
