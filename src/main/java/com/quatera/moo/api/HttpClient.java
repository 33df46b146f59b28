package com.quatera.moo.api;

import com.quatera.moo.api.common.model.MaintenanceRes;
import com.quatera.moo.framework.Environment;

/**
 * One request that framework.ConnectionManager queues: connect starts it, process is called each
 * frame while it is in flight, and setOnEnd's runnable reports its end, after which
 * getResultState tells the queue whether to go on, retry or stop.
 */
public interface HttpClient {

    void connect(Environment env);

    void process();

    void onFailure(int statusCode, byte[] body);

    void setOnEnd(Runnable onEnd);

    ResultState getResultState();

    String getUrl();

    /**
     * Outcome of the last attempt. A non-null maintenanceRes means the server is in maintenance.
     */
    class ResultState {
        private final boolean networkError;
        private final MaintenanceRes maintenanceRes;
        private final boolean retry;
        private final int retryCount;

        public ResultState(boolean networkError, MaintenanceRes maintenanceRes, boolean retry, int retryCount) {
            this.networkError = networkError;
            this.maintenanceRes = maintenanceRes;
            this.retry = retry;
            this.retryCount = retryCount;
        }

        public boolean isNetworkError() {
            return networkError;
        }

        public MaintenanceRes getMaintenanceRes() {
            return maintenanceRes;
        }

        public boolean isRetry() {
            return retry;
        }

        public int getRetryCount() {
            return retryCount;
        }
    }
}
