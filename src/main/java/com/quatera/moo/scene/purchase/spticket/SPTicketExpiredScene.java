/*
 * Runs a chain of expired-ticket consumptions over the farm screen, one model at a time. init
 * hides the farm's buttons and status, signals the start to SPTicketManager, then starts the
 * chain. consumeSPTicket takes the head model, shows a waiting overlay and asks SPTicketManager to
 * consume it; the success path shows a result dialog whose dispose calls consumeSPTicket again.
 * The chain ends by reporting completion and closing the scene, whose dispose restores the farm UI
 * and queues onFinish. The failure path shows a network error dialog that closes the scene and
 * returns to the title.
 */
package com.quatera.moo.scene.purchase.spticket;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

public class SPTicketExpiredScene extends SceneObject {

    private final FarmScene farmScene;
    /**
     * Work list shared with the callbacks: the head entry is the one being consumed, and an entry
     * leaves only once the stock of its item reads zero or less.
     */
    private final Array<SPTicketModel> models;
    private final Runnable onFinish;

    public SPTicketExpiredScene(final RootStage rootStage, final FarmScene farmScene, final Array<SPTicketModel> models, final Runnable onFinish) {
        super(rootStage);
        this.farmScene = farmScene;
        this.models = models;
        this.onFinish = onFinish;
    }

    @Override
    protected void init(final Group root) {
        //ボタンを非表示に
        farmScene.iconLayer.showButtons(false);
        farmScene.mainStatus.setVisible(false);
        // Must come before the first consumeSPTicket so the manager sees the start before any
        // per-ticket call; completeSPTicketConsume closes the pair at the end.
        SPTicketManager.startSPTicketConsume(rootStage);
        consumeSPTicket();
    }

    void consumeSPTicket() {
        //すでに消化済みのspticketをクリアし、更新する
        if (models.size == 0) {
            SPTicketManager.completeSPTicketConsume(rootStage);
            closeScene();
            return;
        }
        final SPTicketModel model = models.get(0);
        // Queued as an action on farmScene, so the request starts during that actor's next update
        // and not inside the caller, which may be a dialog's dispose.
        farmScene.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();
                SPTicketManager.consumeForExpired(rootStage, model, createOnSuccessRunnable(model), createOnFailureRunnable());
            }
        }));
    }

    private Runnable createOnSuccessRunnable(final SPTicketModel model) {
        return wrapRunnableInHideWaitTimeRunnable(
                new Runnable() {
                    @Override
                    public void run() {
                        // The removal is by identity; while the item is still in stock the model
                        // stays at the head, so the next round handles the same model again.
                        if (WarehouseManager.getWarehouse(rootStage.gameData, model.itemId) <= 0) {
                            models.removeValue(model, true);
                        }
                        new SPTicketExpiredDialog(rootStage, model) {
                            @Override
                            public void dispose() {
                                super.dispose();
                                //次の消化処理
                                consumeSPTicket();
                            }
                        }.showScene(SPTicketExpiredScene.this);
                    }
                });
    }

    private Runnable wrapRunnableInHideWaitTimeRunnable(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                // Each server callback first hides the waiting overlay and runs its body only
                // through hideWaitTime's callback.
                rootStage.loadingLayer.hideWaitTime(runnable);
            }
        };
    }

    private Runnable createOnFailureRunnable() {
        return wrapRunnableInHideWaitTimeRunnable(
                new Runnable() {
                    @Override
                    public void run() {
                        createNetworkErrorDialog().showScene(SPTicketExpiredScene.this);
                    }

                    private NetworkErrorDialog createNetworkErrorDialog() {
                        return new NetworkErrorDialog(rootStage) {
                            @Override
                            public void dispose() {
                                super.dispose();
                                // The scene closes without animation just before the game leaves
                                // for the title screen.
                                SPTicketExpiredScene.this.useAnimation = false;
                                SPTicketExpiredScene.this.closeScene();
                                rootStage.goToTitle();
                            }
                        };
                    }
                });
    }

    @Override
    protected void onBack() {
        //do nothing.
    }

    @Override
    protected void dispose() {
        // onFinish is deferred to the farm's next update instead of running while this scene is
        // still being torn down.
        farmScene.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                onFinish.run();
            }
        }));
        //ボタンを表示
        farmScene.iconLayer.showButtons(true);
        farmScene.mainStatus.setVisible(true);
    }
}
