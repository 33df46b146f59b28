/*
 * Sends a GameBeginReq without any session. The body is zlib-deflated JSON instead of going
 * through processReq, and the reply is inflated and parsed as UTF-8 JSON. No SessionData is read
 * or changed, so it needs no session id or key.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.exception.JsonConvertException;
import com.quatera.moo.api.user.model.GameBeginReq;
import com.quatera.moo.api.user.model.GameBeginRes;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.ZlibUtils;

import java.io.ByteArrayInputStream;

public class GameBegin extends AbstractHttp<GameBeginRes> {

    public GameBegin(String targetUrl, GameBeginReq req) {
        url = targetUrl;
        // A fresh ObjectMapper is made for each request. A serialization failure is rethrown as
        // the unchecked JsonConvertException, so the constructor fails instead of leaving json
        // unset.
        ObjectMapper mapper = new ObjectMapper();
        try {
            json = mapper.writeValueAsString(req);
        } catch (JsonProcessingException e) {
            throw new JsonConvertException(e);
        }
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.POST);
        setUrlAndBaseHeaders(httpRequest, url);
        byte[] deflated = deflateJson(json);
        // The content length is the compressed size, not the length of the JSON string.
        httpRequest.setContent(new ByteArrayInputStream(deflated), deflated.length);
        connectInternal(env, httpRequest);
    }

    @Override protected GameBeginRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
        byte[] inflated = ZlibUtils.inflate(httpResponse.getResult());
        String responseString = new String(inflated, ApiConstants.UTF8);
        return fromJson(responseString, GameBeginRes.class);
    }

    @Override public void onSuccess(GameBeginRes res) {
        // Logs under a fixed label rather than url, and nothing is stored from the reply.
        Logger.debug("/usr/begin RES:" + res);
    }

    @Override public void onFailure(int code, byte[] body) {
        // do nothing.
    }
}
