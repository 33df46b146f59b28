/*
 * An Update request that reports its outcome to a SaveDataCallback on the game thread. On success
 * it refreshes the mail list from the response, records the success time and calls onSuccess. On
 * failure it sets isError, which getResultState passes as the first ResultState argument while
 * keeping the base maintenance and retry values. It calls onFailure only after the loading layer's
 * wait display has been hidden.
 */
package com.quatera.moo.scene.ruby;

import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.user.Update;
import com.quatera.moo.api.user.model.UpdateReq;
import com.quatera.moo.api.user.model.UpdateRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.InfoManager;

public class UpdateNoRepeat extends Update {
    private final RootStage rootStage;
    private final SaveDataManager.SaveDataCallback callback;
    /**
     * Set only in onFailure and never cleared; getResultState reads it.
     */
    private boolean isError = false;
    
    public UpdateNoRepeat(RootStage rootStage, final String url, UpdateReq request, SessionData sessionData, final SaveDataManager.SaveDataCallback callback) {
        super(url, request, sessionData);
        this.rootStage = rootStage;
        this.callback = callback;
    }
    
    @Override
    public HttpClient.ResultState getResultState() {
        HttpClient.ResultState original = super.getResultState();
        // Only the first constructor argument is replaced; the maintenance response and retry
        // values come from the base state.
        return new HttpClient.ResultState(isError, original.getMaintenanceRes(), original.isRetry(), original.getRetryCount());
    }

    @Override
    public void onSuccess(final UpdateRes response) {
        super.onSuccess(response);
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                InfoManager.refreshMailList(rootStage.gameData, response.mailList);
                // The timestamp is written on the game thread, before the callback runs, so the
                // callback already sees the new value.
                rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = System.currentTimeMillis();
                callback.onSuccess();
            }
        });
    }

    @Override
    public void onFailure(final int status, byte[] body) {
        // isError is set after super.onFailure, so any getResultState call made during that call
        // still sees false.
        super.onFailure(status, body);
        isError = true;

        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
            	// callback.onFailure runs only when hideWaitTime invokes this Runnable, not
            	// straight away.
            	rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(status);
					}
				});
            }
        });
    }
}
