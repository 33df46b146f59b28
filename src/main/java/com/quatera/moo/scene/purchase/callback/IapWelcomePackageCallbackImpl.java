/*
 * Handles purchase results for the welcome-package flow. Each callback that acts moves its work
 * onto the game thread through rootStage.environment.runGameThread before touching UI or save
 * data. Only onSuccessWelcomePackage grants anything: it resolves the package type, then either
 * claims the coupons through InfoManager or marks save data modified and uploads it. After that it
 * hides the loading wait and opens a WelcomePackageReceiveDialog over the given scene. The other
 * success callbacks are routed to onFailure with a fixed code, and the cancel, failure and recover
 * callbacks each just log and hide the loading wait.
 */
package com.quatera.moo.scene.purchase.callback;

import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapCallback;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.WelcomePackageReceiveDialog;

public class IapWelcomePackageCallbackImpl implements IapCallback {
    private final FarmScene farmScene;
    /**
     * Host scene the receive dialog is shown over; it is closed once that dialog is disposed.
     */
    private final SceneObject scene;
    private final RootStage rootStage;

    public IapWelcomePackageCallbackImpl(FarmScene farmScene, SceneObject scene) {
        this.farmScene = farmScene;
        this.scene = scene;
        this.rootStage = scene.rootStage;
    }

    @Override
    public void onSuccess(final String productId, final Coupon coupon, final BonusItem[] bonusItems) {
        // Handled as a failure with code 1002, and onFailure only logs and hides the loading wait,
        // so nothing is granted on this path.
        onFailure(productId, 1002);
    }

    @Override
    public void onSuccessWelcomePackage(final String productId, final Coupon[] coupons) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase success product_id:" + productId);
                // The resolved type picks the grant path below and is also passed into the receive
                // dialog.
                final WelcomePackageManager.Type type = WelcomePackageManager.getType(rootStage.gameData, productId);
                // Shared last step of both grant paths: hide the wait overlay, and only once that
                // finishes, build and show the receive dialog.
                final Runnable onFinish = new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                WelcomePackageReceiveDialog dialog = new WelcomePackageReceiveDialog(rootStage, farmScene, type, coupons) {
                                    @Override
                                    public void closeScene() {
                                        // Closing disables the close animation before delegating,
                                        // so the dialog goes away without animating.
                                        useAnimation = false;
                                        super.closeScene();
                                    }

                                    @Override
                                    public void dispose() {
                                        super.dispose();
                                        // Once the dialog is disposed, the host scene is closed
                                        // too and welcome-package unlocks are re-checked against
                                        // the current time.
                                        IapWelcomePackageCallbackImpl.this.scene.closeScene();
                                        WelcomePackageManager.checkUnlock(rootStage.gameData, System.currentTimeMillis(), rootStage.environment.getIapManager());
                                    }
                                };
                                dialog.showScene(scene);
                            }
                        });
                    }
                };

                if (type == WelcomePackageManager.Type.welcome) {
                    // Welcome-type packages are claimed through InfoManager. On success onFinish
                    // is posted back to the game thread, and on failure the purchase ends as
                    // failure code 1001 with no dialog shown.
                    InfoManager.receivePurchasedWelcomePackage(rootStage, farmScene, coupons, new InfoManager.InfoCallback() {
                        @Override
                        public void onSuccess() {
                            rootStage.environment.runGameThread(onFinish);
                        }

                        @Override
                        public void onFailure() {
                            IapWelcomePackageCallbackImpl.this.onFailure(productId, 1001);
                        }
                    });
                } else {
                    // Other package types skip the InfoManager call: save data is flagged modified
                    // and uploaded, then the dialog step runs directly on this thread.
                    rootStage.gameData.sessionData.isModifySaveData = true;
                    rootStage.saveDataManager.sendSaveData(rootStage);

                    onFinish.run();
                }
                // The purchase time is stored in seconds and saved locally whichever branch ran,
                // whatever the InfoManager callback reports.
                rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000;
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);
            }
        });
    }

    @Override
    public void onSuccessLimitedTimePackage(String productId, Coupon[] coupons) {
        onFailure(productId, 1004);
    }

    @Override
    public void onCancel() {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase cancel");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    @Override
    public void onFailure(String productId, int result_code) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase failure");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    @Override
    public void onRecover() {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase recover");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    /**
     * Pending purchases trigger nothing, so the loading wait is left as it is.
     */
    @Override
    public void onPending() {
    }
}
