/*
 * Runs HTTP requests one queue entry at a time: post adds an entry, chain appends requests to the
 * head entry, and act, called each frame, advances only the head by switching on its state. Each
 * request reports back through an end callback that sets its entry's next state, and act acts on
 * that state on a later call. Network errors and maintenance responses open a dialog held in
 * errorDialog; while it is set, new posts fail at once and queued requests are failed, and closing
 * it clears the queue and returns to a title scene. Queue access is synchronized on the manager.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.common.model.MaintenanceRes;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ServerMaintenanceDialog;
import com.quatera.moo.constant.Url;
import com.quatera.moo.scene.title.TitleScene;

public class ConnectionManager {

    private final RootStage rootStage;
    /**
     * Ordered entries; only the first is ever started or advanced, so later entries wait in
     * STANDBY until every entry ahead of them is removed.
     */
    private final Array<ApiObject> queue = new Array<ApiObject>(true, 16, ApiObject.class);
    /**
     * Non-null while an error or maintenance dialog is up; hasError reads it, and the dialog's
     * remove path sets it back to null.
     */
    public CommonMessageDialog errorDialog;

    public ConnectionManager(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    /**
     * Starts the request at once only when the new entry is the only one; otherwise act starts it
     * once it reaches the head. While an error dialog is up, onFailure(-2, null) is called
     * immediately and nothing is queued.
     */
    public synchronized void post(final HttpClient httpClient) {
        if (hasError()) {
            Logger.debug("ConnectionQueue(size=" + queue.size + ")/Error(Go to title) URL:" + httpClient.getUrl());
            httpClient.onFailure(-2, null);
            return;
        }
        ApiObject io = new ApiObject(httpClient);
        queue.add(io);

        if (queue.size == 1) {
            io.state = ConnectionState.CONNECTING;
            io.onStart();
        }
    }

    /**
     * Appends to the head entry's chain, so the request runs right after that entry's current
     * requests and ahead of every other queued entry; with an empty queue it is only logged and
     * dropped, with no callback from here.
     */
    public synchronized void chain(HttpClient httpClient) {
        if (queue.size == 0) {
            Logger.debug("ConnectionQueue(size=0)/Fail(chain) URL:" + httpClient.getUrl());
            return;
        }

        ApiObject io = queue.first();
        io.addHttp(httpClient);
    }

    /**
     * act keeps calling this every frame while the head stays NETWORK_ERROR; the hasError guard
     * makes every call after the first a no-op.
     */
    private void raiseNetworkError() {
        if (hasError()) {
            return;
        }

        errorDialog = new NetworkErrorDialog(rootStage) {
            @Override
            public void onOk() {

            }

            // If a TitleScene is already in the root layer, the error flag and queue are cleared
            // right away; otherwise a new TitleScene is installed and clears them in its init, so
            // posts keep failing until that scene is built.
            @Override
            public boolean remove() {
                boolean removed = super.remove();

                for (Actor actor : rootStage.rootLayer.getChildren()) {
                    if (actor instanceof TitleScene) {
                        errorDialog = null;
                        clearQueue();
                        return removed;
                    }
                }

                rootStage.setRootScene(new TitleScene(rootStage) {
                    @Override
                    protected void init(Group contentLayer) {
                        super.init(contentLayer);
                        errorDialog = null;
                        clearQueue();
                        rootStage.popupLayer.clearQueueOnNetworkError();
                    }
                });
                return removed;
            }
        };
        errorDialog.showQueue();
        // Pending and in-flight entries get onFailure so their callers are released, and so do the
        // requests chained behind the failed head (which had its own onFailure); FINISH entries
        // are skipped. The entries themselves stay queued until the dialog clears them.
        for (final ApiObject io : queue) {
            if (io.state == ConnectionState.NETWORK_ERROR) {
                for (int i = 1; i < io.httpQueue.size; i++) {
                    io.httpQueue.get(i).onFailure(-2, null);
                }
                continue;
            }
            if (io.state != ConnectionState.STANDBY && io.state != ConnectionState.CONNECTING) {
                continue;
            }
            io.forceFailure();
        }
    }

    private boolean hasError() {
        return errorDialog != null;
    }

    /**
     * Same flow as the network error path, except the news page is built up front and shown once
     * the title scene is reached, and only STANDBY and CONNECTING entries are failed.
     */
    private void raiseServerMaintenance(final MaintenanceRes maintenanceRes) {
        if (hasError()) {
            return;
        }

        final String newsUrl = Url.getNewsUrl(rootStage.gameData.sessionData.lang, rootStage.environment.getOsName());
        final FramedWebViewScene newsScene = new FramedWebViewScene(rootStage, newsUrl);
        errorDialog = new ServerMaintenanceDialog(rootStage, maintenanceRes) {
            @Override
            public void onOk() {
            }

            @Override
            public boolean remove() {
                boolean removed = super.remove();

                for (Actor actor : rootStage.rootLayer.getChildren()) {
                    if (actor instanceof TitleScene) {
                        errorDialog = null;
                        clearQueue();
                        newsScene.showQueue();
                        return removed;
                    }
                }

                rootStage.setRootScene(new TitleScene(rootStage) {
                    @Override
                    protected void init(Group contentLayer) {
                        super.init(contentLayer);
                        errorDialog = null;
                        clearQueue();
                        rootStage.popupLayer.clearQueueOnNetworkError();
                        newsScene.showQueue();
                    }
                });
                return removed;
            }
        };
        errorDialog.showQueue();
        for (final ApiObject io : queue) {
            if (io.state != ConnectionState.STANDBY && io.state != ConnectionState.CONNECTING) {
                continue;
            }
            io.forceFailure();
        }
    }

    /**
     * RETRY waits out the entry's retry timer, FINISH lets act drop the entry, and the two error
     * states make act raise the matching dialog.
     */
    private enum ConnectionState {
        STANDBY,
        RETRY,
        CONNECTING,
        FINISH,
        NETWORK_ERROR,
        SERVER_MAINTENANCE,
    }

    /**
     * Each chain is emptied before the entries are dropped, so an end callback arriving later from
     * a request still in flight finds an empty chain and only marks its detached entry FINISH.
     */
    private synchronized void clearQueue() {
        for (final ApiObject io : queue) {
            io.httpQueue.clear();
        }
        queue.clear();
    }

    /**
     * Takes the frame delta in seconds and makes at most one state step per call, so a FINISH
     * entry is removed on one call and the next entry is started on a later one.
     */
    synchronized void act(float delta) {
        if (queue.size == 0) {
            return;
        }

        ApiObject ao = queue.first();
        switch (ao.state) {
            case STANDBY:
                ao.onStart();
                break;
            case RETRY:
                ao.checkRetry(delta);
                break;
            case FINISH:
                queue.removeIndex(0);
                break;
            case NETWORK_ERROR:
                raiseNetworkError();
                break;
            case SERVER_MAINTENANCE:
                raiseServerMaintenance(ao.maintenanceRes);
                break;
            // While connecting, the head's front request is driven each frame through process.
            case CONNECTING:
                ao.underConnection();
                break;
            default:
                break;
        }
    }

    /**
     * One queue entry: a chain of requests run one at a time from the front, the state act
     * switches on, and the retry timer.
     */
    private class ApiObject {
        private final Array<HttpClient> httpQueue = new Array<HttpClient>(true, 8, HttpClient.class);
        private ConnectionState state = ConnectionState.STANDBY;
        /**
         * Whole seconds to wait before a retry; retryElapse sums act's delta values until it
         * reaches this.
         */
        private int retryInterval;
        private float retryElapse;
        public MaintenanceRes maintenanceRes;

        public ApiObject(HttpClient httpClient) {
            addHttp(httpClient);
        }

        /**
         * The end callback is bound to this entry, so the entry, not the manager, reads each
         * request's result.
         */
        private void addHttp(HttpClient httpClient) {
            httpQueue.add(httpClient);
            httpClient.setOnEnd(new Runnable() {
                @Override
                public void run() {
                    onEnd();
                }
            });
        }

        /**
         * Connects only the front request; the entry stays CONNECTING until onEnd changes it. An
         * empty chain, as left by clearQueue, goes straight to FINISH.
         */
        private void onStart() {
            state = ConnectionState.CONNECTING;
            if (httpQueue.size == 0) {
                Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish(Cannot start)");
                state = ConnectionState.FINISH;
                return;
            }

            HttpClient request = httpQueue.first();
            Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/Start URL:" + request.getUrl());

            request.connect(rootStage.environment);
        }

        private void underConnection() {
            if (httpQueue.size == 0) {
                Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish(Cannot process the connection)");
                state = ConnectionState.FINISH;
                return;
            }

            HttpClient request = httpQueue.first();
            request.process();
        }

        private void onEnd() {
            // Locks the manager because it changes state that act, post and chain read under the
            // same lock.
            synchronized (ConnectionManager.this) {
                if (httpQueue.size == 0) {
                    Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish(Nothing to do)");
                    state = ConnectionState.FINISH;
                    return;
                }
                HttpClient request = httpQueue.first();
                // Checks run in priority order: maintenance beats network error, which beats
                // retry; only a result that is none of these drops the front request.
                HttpClient.ResultState result = request.getResultState();
                maintenanceRes = result.getMaintenanceRes();
                if (maintenanceRes != null) {
                    Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/ServerMaintenance URL:" + request.getUrl());
                    state = ConnectionState.SERVER_MAINTENANCE;
                    return;
                }
                if (result.isNetworkError()) {
                    Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/NetworkError URL:" + request.getUrl());
                    state = ConnectionState.NETWORK_ERROR;
                    return;
                }

                if (result.isRetry()) {
                    int retry = result.getRetryCount();
                    state = ConnectionState.RETRY;
                    retryElapse = 0;
                    // Backoff grows 5 seconds per retry plus 0 to 9 random seconds, both ends
                    // included; a retry count of 2 gives 10 to 19 seconds.
                    retryInterval = retry * 5 + MathUtils.random(0, 9);
                    Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/Retry(" + retryInterval + "sec) URL:" + request.getUrl());
                    return;
                }

                // A retry leaves the request at the front, so the STANDBY restart reconnects the
                // same request; a success moves on to the next chained one.
                httpQueue.removeIndex(0);
                if (httpQueue.size > 0) {
                    Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/Chain URL:" + request.getUrl());
                    state = ConnectionState.STANDBY;
                    return;
                }

                Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish URL:" + request.getUrl());
                state = ConnectionState.FINISH;
            }
        }

        private void checkRetry(float delta) {
            retryElapse += delta;
            if (retryElapse < retryInterval) return;

            state = ConnectionState.STANDBY;
        }

        /**
         * Fails every request still in the chain with code -2 and leaves the entry's state as it
         * was.
         */
        private void forceFailure() {
            for (final HttpClient request : httpQueue) {
                Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/ForceFailure URL:" + request.getUrl());
                request.onFailure(-2, null);
            }
        }
    }
}
