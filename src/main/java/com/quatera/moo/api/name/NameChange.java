/*
 * Sends a name change to the server as a POST. The constructor wraps the name in NameChangeReq and
 * serializes it to json. connect builds the request through processReq with the session id and
 * key, and convertResponse decodes the reply with that same key. onSuccess only logs, so the
 * session keeps its id and key.
 */
package com.quatera.moo.api.name;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class NameChange extends AbstractHttp<NameChangeRes> {
  private SessionData session;

  /**
   * json is built once here, so connect always sends the name given at construction.
   */
  public NameChange(String url, String name, SessionData session) {
    this.url = url;
    this.session = session;
    NameChangeReq reqModel = new NameChangeReq(name);
    this.json = asJson(reqModel);
  }

  @Override
  public void onSuccess(NameChangeRes res) {
    Logger.debug(url + " RES:" + res);
  }

  @Override
  protected NameChangeRes convertResponse(Net.HttpResponse response) throws Exception {
    return convertRes(response, session.cryptoKey, NameChangeRes.class);
  }

  @Override
  public void onFailure(int status, byte[] body) {

  }

  @Override
  public void connect(Environment env) {
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
    processReq(request, session.sessionId, session.cryptoKey);
    connectInternal(env, request);
  }

}
