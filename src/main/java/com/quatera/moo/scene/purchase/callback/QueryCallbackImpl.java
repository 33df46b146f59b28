/*
 * Loads store price strings into session data on the game thread and then hands control to a
 * subclass. afterSuccess runs when at least one price arrived, and afterFail runs with a new
 * NetworkErrorDialog otherwise; the loading layer is hidden in both cases.
 */
package com.quatera.moo.scene.purchase.callback;

import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.iap.QueryCallback;

public abstract class QueryCallbackImpl implements QueryCallback {
    private final RootStage rootStage;

    public QueryCallbackImpl(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void onResult(final ObjectMap<String, String> queryResult) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                // Prices are replaced, not merged. An empty result counts as failure and goes
                // through onFailure, which posts a second runnable to the game thread.
                rootStage.gameData.sessionData.priceStrings.clear();
                rootStage.gameData.sessionData.priceStrings.putAll(queryResult);
                if (rootStage.gameData.sessionData.priceStrings.size <= 0) {
                    onFailure();
                    return;
                }

                afterSuccess();
                rootStage.loadingLayer.setVisible(false);
            }
        });
    }

    @Override
    public void onFailure() {
        Logger.debug("価格一覧取得失敗");
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                // The dialog is only constructed here; the subclass decides in afterFail whether
                // and how to show it.
                afterFail(dialog);
                rootStage.loadingLayer.setVisible(false);
            }
        });
    }

    abstract protected void afterSuccess();

    abstract protected void afterFail(NetworkErrorDialog dialog);
}
