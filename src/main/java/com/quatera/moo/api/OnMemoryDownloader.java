/*
 * connect clears the attempt's flags and fails at once when there is no network; otherwise it
 * sends the GET. The listener's callbacks pass the result to onSuccess or onFailure and then call
 * end, which marks the attempt ended and runs the runnable given to setOnEnd. getResultState
 * reports only whether a network error happened and never asks for a retry. process does nothing
 * because libGDX drives the request.
 */
package com.quatera.moo.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.StreamUtils;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.HttpUtil;

/**
 * Fetches a file with a plain GET and hands the whole body to onSuccess as a byte array. No
 * encryption and no retry, like HttpHead.
 */
public abstract class OnMemoryDownloader implements HttpClient {

    private final String url;
    private final State state = new State();
    private Runnable onEnd;

    public OnMemoryDownloader(String url) {
        this.url = url;
    }

    /**
     * Called on the network thread with the body, which may be empty.
     */
    public abstract void onSuccess(byte[] bytes);

    @Override
    public void connect(Environment env) {
        // Cleared at the start of each attempt so that a reconnect does not carry over the
        // previous outcome.
        state.ended = false;
        state.networkError = false;
        if (!HttpUtil.isNetworkAvailable(env)) {
            // This path passes a null body; the other failure paths pass EMPTY_BYTES.
            onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
            end();
            return;
        }

        final Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(url);
        httpRequest.setTimeOut(ApiConstants.TIME_OUT_MILLIS);

        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                try {
                    final int status = httpResponse.getStatus().getStatusCode();
                    Logger.debug("HTTP status:" + status + " URL:" + url);
                    // Only 2xx carries the file; any other status passes its body to onFailure.
                    final byte[] body = httpResponse.getResult();
                    // Integer division keeps 200–299: 204 / 100 = 2 succeeds, 304 / 100 = 3 fails.
                    if (status / 100 == 2) {
                        onSuccess(body);
                    } else {
                        onFailure(status, body != null ? body : StreamUtils.EMPTY_BYTES);
                    }
                } finally {
                    // In finally so that the queue hears of the end even when onSuccess or
                    // onFailure throws.
                    end();
                }
            }

            @Override
            public void failed(Throwable t) {
                Logger.debug(url + " failed", t);
                // Once end has run, a late callback is ignored, so onFailure and onEnd do not run
                // a second time.
                if (state.ended) return;
                // Only this path counts as a network error; a cancelled request does not.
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
        });
    }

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
        // No maintenance response, no retry and a retry count of 0.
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
