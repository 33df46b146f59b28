// Stand-in for Play services (com.google.android.gms.common.api): a result already at hand, given
// to the callback as soon as it is set.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit timeUnit) {
        callback.onResult(result);
    }
}
