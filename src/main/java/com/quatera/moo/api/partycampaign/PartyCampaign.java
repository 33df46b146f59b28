/*
 * Submits a party campaign code as a POST under the current session. The constructor serializes
 * the request to json once and logs it. connect runs it through processReq with the session id and
 * key, and convertResponse decodes the reply with the key. onSuccess puts the returned id and key
 * into the shared SessionData, so later calls that use it pick them up.
 */
package com.quatera.moo.api.partycampaign;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.partycampaign.model.PartyCampaignReq;
import com.quatera.moo.api.partycampaign.model.PartyCampaignRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class PartyCampaign extends AbstractHttp<PartyCampaignRes> {
  /**
   * Shared by reference; onSuccess writes into this object instead of replacing it.
   */
  final SessionData session;

  public PartyCampaign(String url, PartyCampaignReq req, SessionData session) {
    this.url = url;
    this.session = session;
    this.json = asJson(req);
    Logger.debug(url + " REQUEST JSON:" + json);
  }

  @Override
  public void connect(Environment env) {
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
    processReq(request, session.sessionId, session.cryptoKey);
    connectInternal(env, request);
  }

  @Override
  protected PartyCampaignRes convertResponse(Net.HttpResponse response) throws Exception {
    return convertRes(response, session.cryptoKey, PartyCampaignRes.class);
  }

  @Override
  public void onSuccess(PartyCampaignRes res) {
    // Id and key are replaced together, so the next request made with this session uses the pair
    // from one reply.
    this.session.sessionId = res.sessionId;
    this.session.cryptoKey = res.cryptoKey;
    Logger.debug(url + " RES:" + res);
  }

  @Override
  public void onFailure(int status, byte[] body) {

  }
}
