/*
 * Sends one encrypted API request through libGDX's Gdx.net and turns the reply into a typed event
 * S. A subclass sets url and json, builds the request with processReq (JSON to UTF-8, zlib
 * deflate, AES-CFB encrypt, base headers, optional sessionId header) and passes it to
 * connectInternal. Its convertResponse usually reverses that pipeline through convertRes. The
 * inner listener routes each outcome to at most one of onSuccess or onFailure and then always to
 * end, which runs the onEnd callback. A failed request is not resent here; it is flagged in a
 * private State that getResultState snapshots for the caller.
 */
package com.quatera.moo.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.common.model.ErrorRes;
import com.quatera.moo.api.common.model.MaintenanceRes;
import com.quatera.moo.api.exception.JsonConvertException;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.logic.CryptoUtil;
import com.quatera.moo.logic.HttpUtil;
import com.quatera.moo.logic.ZlibUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Baseクラス
 */
public abstract class AbstractHttp<S> implements HttpClient {

    /**
     * failed() retries while retryCount is below this, so counting from 0 the first three
     * transport failures set the retry flag (counts 1, 2, 3) and the fourth reports ERROR_IO.
     */
    protected static final int MAX_RETRY_COUNT = 3;

    /**
     * Set by the subclass; processReq uses it as the request URL and the listener logs it.
     */
    protected String url;

    /**
     * Shared by every instance; it serialises requests and parses response, error and maintenance
     * bodies.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    private final State state = new State();

    private Runnable onEnd;

    /**
     * Request body that processReq deflates and encrypts; it must be set before processReq, since
     * a null value makes deflateJson throw NullPointerException.
     */
    protected String json;

    /**
     * Clears ended and retry but keeps networkError and retryCount from an earlier run on the same
     * instance, so retries accumulate toward MAX_RETRY_COUNT. When offline it reports
     * ERROR_NOT_CONNECTED with null bytes and ends at once, without sending anything.
     */
    protected final void connectInternal(Environment env, Net.HttpRequest request) {
        state.ended = false;
        state.retry = false;
        if (!HttpUtil.isNetworkAvailable(env)) {
            onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
            end();
            return;
        }
        Logger.debug("Start http request. hashCode:" + hashCode() + " URL:" + url);

        // A new listener per call; it reads and writes the outer instance's state.
        final HttpResponseListenerImpl listener = new HttpResponseListenerImpl();
        Gdx.net.sendHttpRequest(request, listener);
    }

    @Override
    public abstract void connect(Environment env);

    @Override
    public void process() {
    }

    /**
     * Called only for HTTP 200 when convertResponse returns without throwing.
     */
    public abstract void onSuccess(S event);

    /**
     * Throwing JsonConvertException yields ERROR_CONVERT_RESPONSE; any other exception takes the
     * error-body path and reports the HTTP status, which is 200 in that case.
     */
    protected abstract S convertResponse(Net.HttpResponse httpResponse) throws Exception;

    /**
     * The counter is compared in failed(), so setting 3 or more makes the next transport failure
     * final instead of a retry.
     */
    public void setRetryCount(int count) {
        state.retryCount = count;
    }

    /**
     * Wraps the checked Jackson exception so that, when it happens inside convertResponse, the
     * listener maps it to ERROR_CONVERT_RESPONSE.
     */
    protected String asJson(Object obj) {
        try {
            return objectMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new JsonConvertException(e);
        }
    }

    /**
     * Catches every exception and logs the raw text before rethrowing it as JsonConvertException.
     */
    protected <T> T fromJson(String json, Class<T> target) {
        try {
            return objectMapper.readValue(json, target);
        } catch (Exception e) {
            Logger.debug("resJson:" + json);
            throw new JsonConvertException(e);
        }
    }

    protected Net.HttpRequest setCryptoContent(Net.HttpRequest httpRequest, byte[] body, byte[] key) {
        byte[] bytes = CryptoUtil.encryptByAesCfbNoPadding(body, key);
        httpRequest.setContent(new ByteArrayInputStream(bytes),
                bytes.length);
        return httpRequest;
    }

    /**
     * Decrypts before inflating, the reverse of the request side; DataFormatException means the
     * decrypted bytes are not valid zlib data.
     */
    protected byte[] getCryptoContent(Net.HttpResponse httpResponse, byte[] key) throws DataFormatException {
        return ZlibUtils.inflate(CryptoUtil.decryptByAesCfbNoPadding(httpResponse.getResult(), key));
    }

    protected Net.HttpRequest processReq(Net.HttpRequest httpRequest, byte[] key) {
        return processReq(httpRequest, null, key);
    }

    /**
     * Body pipeline is json to UTF-8 to deflate to encrypt, and it must stay the exact mirror of
     * getCryptoContent. The sessionId header is added only when one is given.
     */
    protected Net.HttpRequest processReq(Net.HttpRequest httpRequest,
                                         String sessionId, byte[] key) {
        setUrlAndBaseHeaders(httpRequest, url);
        if (sessionId != null) {
            setSessionId(httpRequest, sessionId);
        }
        setCryptoContent(httpRequest, deflateJson(json), key);
        return httpRequest;
    }

    /**
     * A DataFormatException from inflating is not a JsonConvertException, so the listener treats
     * it as an error response rather than a conversion error.
     */
    protected <T> T convertRes(Net.HttpResponse httpResponse, byte[] key, Class<T> type) throws Exception {
        byte[] result = getCryptoContent(httpResponse, key);

        return fromJson(new String(result, ApiConstants.UTF8), type);
    }

    /**
     * Applies the 60000 ms timeout and a content type; the debug header is added only in
     * debug-mode packages.
     */
    protected Net.HttpRequest setUrlAndBaseHeaders(Net.HttpRequest httpRequest, String url) {
        httpRequest.setUrl(url);
        httpRequest.setTimeOut(ApiConstants.TIME_OUT_MILLIS);
        httpRequest.setHeader("Content-Type", "application/moo");
        if (PackageType.isDebugModePackage()) {
            httpRequest.setHeader("X-MOO-DEBUG", "TRUE");
        }

        return httpRequest;
    }

    protected Net.HttpRequest setSessionId(Net.HttpRequest httpRequest, String sessionId) {
        httpRequest.setHeader("sessionId", sessionId);
        return httpRequest;
    }

    protected byte[] deflateJson(String json) {
        return ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
    }

    public String getUrl() {
        return url;
    }

    /**
     * A null body becomes an empty string. Any body Jackson cannot parse falls back to a new
     * ErrorRes, so the caller always gets an object.
     */
    private ErrorRes createErrorRes(byte[] bytes) {
        final String json = bytes != null ? new String(bytes, ApiConstants.UTF8) : "";
        try {
            return objectMapper.readValue(json, ErrorRes.class);
        } catch (IOException e) {
            Logger.debug("Json parse error. json[" + json + "]");
            return new ErrorRes();
        }
    }

    /**
     * 通信終了時のリスナをセット.
     * @param onEnd 実行する処理
     */
    @Override
    public void setOnEnd(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    /**
     * Sets ended first so that late failed or cancelled callbacks on this run return early; onEnd
     * then runs on every completion path.
     */
    private void end() {
        state.ended = true;

        if (onEnd != null) {
            onEnd.run();
        }
    }

    private class HttpResponseListenerImpl implements Net.HttpResponseListener {

        /**
         * 通信完了時の処理.
         * @param httpResponse
         */
        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            Logger.debug("called AbstractHttp$HttpResponseListenerImpl#handleHttpResponse");
            Logger.debug("received http response. hashCode:" + AbstractHttp.this.hashCode() + " URL:" + AbstractHttp.this.url);
            try {
                final int statusCode = httpResponse.getStatus().getStatusCode();
                Logger.debug("HTTP STATUS:" + statusCode);

                final S event;
                try {
                    // Forces a non-200 status into the generic catch below, so bad statuses and
                    // non-JSON conversion errors share the error-body handling.
                    if (statusCode != 200) throw new Exception();

                    event = convertResponse(httpResponse);
                } catch (JsonConvertException e) {
                    Logger.debug("Json convert エラー", e);
                    // Passes null bytes; the outer finally still calls end after this return.
                    onFailure(ApiConstants.ERROR_CONVERT_RESPONSE, null);
                    return;
                } catch (Exception e) {
                    // Starts as an empty array so onFailure still gets a non-null array if
                    // getResult throws.
                    byte[] bytes = new byte[0];
                    try {
                        bytes = httpResponse.getResult();
                        final ErrorRes errorRes = createErrorRes(bytes);
                        Logger.debug("ErrorRes:" + errorRes);

                        // For example, a 503 reply stores its body as the maintenance response,
                        // while any other status whose ErrorRes code equals ERROR_CRYPTO marks a
                        // network error.
                        if (statusCode == ApiConstants.STATUSCODE_SERVER_MAINTENANCE) {
                            state.setMaintenanceRes(bytes);
                        } else {
                            if (ApiConstants.ERROR_CRYPTO.equals(errorRes.code)) {
                                Logger.debug("Session Error url:" + url);
                                state.networkError = true;
                            }
                        }
                    } finally {
                        Logger.debug("Error status:" + statusCode);
                        // Inside finally, so onFailure runs even if reading or parsing the error
                        // body throws.
                        onFailure(statusCode, bytes);
                    }
                    return;
                }
                onSuccess(event);
            } finally {
                // Runs end after success, every failure and even an exception from onSuccess.
                end();
            }
        }

        /**
         * 通信エラー発生時の処理.<br>
         * @param t
         */
        @Override
        public void failed(Throwable t) {
            Logger.debug("called AbstractHttp$HttpResponseListenerImpl#failed caused by : " + t.getMessage());
            Logger.debug("received http response. hashCode:" + AbstractHttp.this.hashCode() + " URL:" + AbstractHttp.this.url);
            // Ignores callbacks that arrive after this run has already ended.
            if (state.ended) return;

            // A retry calls neither onSuccess nor onFailure; it only flags retry and ends, leaving
            // the caller to read getResultState and reconnect.
            if (state.retryCount < MAX_RETRY_COUNT) {
                state.retry = true;
                state.retryCount++;
                Logger.debug("retry:" + state.retryCount + "times...");
                end();
                return;
            }

            state.networkError = true;
            onFailure(ApiConstants.ERROR_IO, null);
            end();
        }

        /**
         * キャンセル発生時の処理.
         */
        @Override
        public void cancelled() {
            Logger.debug("called AbstractHttp$HttpResponseListenerImpl#cancelled");
            Logger.debug("received http response. hashCode:" + AbstractHttp.this.hashCode() + " URL:" + AbstractHttp.this.url);
            if (state.ended) return;

            // A cancel is never retried and does not set networkError.
            onFailure(ApiConstants.ERROR_IO, null);
            end();
        }
    }

    @Override
    public ResultState getResultState() {
        // The retry flag is reported only while retryCount is at most MAX_RETRY_COUNT, so with
        // retry set and count 3 it is true.
        return new ResultState(state.networkError, state.maintenanceRes,
                (state.retry && state.retryCount <= MAX_RETRY_COUNT), state.retryCount);
    }

    private class State {
        private int retryCount = 0;
        private boolean retry = false;
        private boolean networkError = false;
        private MaintenanceRes maintenanceRes;
        private boolean ended;

        /**
         * A body that does not parse gives MaintenanceRes.createDefault(), so maintenanceRes is
         * non-null after any 503.
         */
        private void setMaintenanceRes(byte[] bytes) {
            final String json = bytes != null ? new String(bytes, ApiConstants.UTF8) : "";
            try {
                maintenanceRes = objectMapper.readValue(json, MaintenanceRes.class);
            } catch (IOException e) {
                Logger.debug("Json parse error. json[" + json + "]");
                maintenanceRes = MaintenanceRes.createDefault();
            }
        }
    }
}
