/*
 * Sends a bodiless HEAD request to a fixed URL through Gdx.net and reports the status. connect
 * resets the per-run flags, reports ERROR_NOT_CONNECTED at once when offline, and otherwise passes
 * each outcome to onSuccess or onFailure before end runs the onEnd callback. Nothing is retried,
 * and getResultState only ever reports the network-error flag.
 */
package com.quatera.moo.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.HttpUtil;

public abstract class HttpHead implements HttpClient {

    private final String url;
    private final State state = new State();
    private Runnable onEnd;

    public HttpHead(String url) {
        this.url = url;
    }

    @Override
    public void connect(Environment env) {
        // Both flags are reset, so a reconnect starts clean, unlike AbstractHttp, which keeps its
        // error flag.
        state.ended = false;
        state.networkError = false;
        if (!HttpUtil.isNetworkAvailable(env)) {
            onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
            end();
            return;
        }

        final Net.HttpRequest httpRequest = new Net.HttpRequest("HEAD");
        httpRequest.setUrl(url);
        httpRequest.setTimeOut(ApiConstants.TIME_OUT_MILLIS);

        final Net.HttpResponseListener httpResponseListener = new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                try {
                    int status = httpResponse.getStatus().getStatusCode();
                    Logger.debug("HTTP status:" + status);
                    // Integer division accepts 200 through 399: 200/200 and 399/200 give 1, while
                    // 199 gives 0 and 400 gives 2.
                    if ((status / 200) == 1) {
                        onSuccess(httpResponse);
                    } else {
                        onFailure(status, StreamUtils.EMPTY_BYTES);
                    }
                } finally {
                    // end runs after success or failure, even if a callback throws.
                    end();
                }
            }

            @Override
            public void failed(Throwable t) {
                Logger.debug(url + " failed", t);
                // Ignores callbacks that arrive after this run has already ended.
                if (state.ended) return;
                state.networkError = true;
                onFailure(ApiConstants.ERROR_IO, StreamUtils.EMPTY_BYTES);
                end();
            }

            @Override
            public void cancelled() {
                Logger.debug(url + " cancelled");
                if (state.ended) return;
                onFailure(ApiConstants.ERROR_IO, StreamUtils.EMPTY_BYTES);
                end();
            }
        };

        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
    }

    public abstract void onSuccess(Net.HttpResponse httpResponse);

    private void end() {
        state.ended = true;
        if (onEnd != null) onEnd.run();
    }

    @Override
    public void setOnEnd(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public ResultState getResultState() {
        // There is never a maintenance body, retry flag or retry count.
        return new ResultState(state.networkError, null, false, 0);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void process() {
    }

    private class State {
        private boolean networkError = false;
        private boolean ended;
    }
}
