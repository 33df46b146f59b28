/*
 * Receives store results for purchases made from any SceneObject, which hosts every dialog, while
 * ruby effects and package dialogs use a FarmScene. A ruby purchase is reported to InfoManager,
 * then a dialog shows an icon chosen from the ruby's data, and on close any bonus items are saved
 * and shown. For a welcome package, the type looked up from the product id picks between reporting
 * the coupons through InfoManager and just sending save data. Both paths end in a
 * WelcomePackageReceiveDialog whose close resets the popup layer and whose dispose re-checks
 * unlocks. Limited-time packages show the same dialog with type none. Each success stores
 * last_charge in seconds, and cancel, failure and recover only hide the wait layer.
 */
package com.quatera.moo.scene.purchase.callback;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.entity.remotedata.Ruby;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapCallback;
import com.quatera.moo.logic.FirstPurchaseCampaignManager;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.PurchaseBonusManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseBonusReceiveDialog;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.welcome.WelcomePackageReceiveDialog;

public class IapDefaultCallbackImpl implements IapCallback {

    private final FarmScene farmScene;
    /**
     * Hosts every dialog opened here; the bonus dialog needs it to be exactly a PurchaseScene.
     */
    private final SceneObject scene;
    private final RootStage rootStage;

    /**
     * rootStage is passed in here instead of being read from the scene.
     */
    public IapDefaultCallbackImpl(FarmScene farmScene, SceneObject scene, RootStage rootStage) {
        this.farmScene = farmScene;
        this.scene = scene;
        this.rootStage = rootStage;
    }

    @Override
    public void onSuccess(final String productId, final Coupon coupon, final BonusItem[] bonusItems) {
        // Logged before the hand-off, so it runs on whichever thread called onSuccess.
        Logger.debug("IapDefaultCallbackImpl onSuccess call");
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("IapDefaultCallbackImpl purchase success product_id:" + productId);
                InfoManager.receivePurchasedRuby(rootStage, coupon, new InfoManager.InfoCallback() {
                    @Override
                    public void onSuccess() {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("IapDefaultCallbackImpl receive Purchased Ruby onSuccess product_id:" + productId);
                                // The wait layer is hidden and the dialog shown in the same step,
                                // without waiting for hideWaitTime's callback.
                                final IconNumDialog dialog = new RubyReceiveDialog(coupon, bonusItems, productId);
                                rootStage.loadingLayer.hideWaitTime(null);
                                dialog.showScene(scene);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // A failed report goes to this class's onFailure with 1001, which only
                        // hides the wait layer; no dialog is shown.
                        IapDefaultCallbackImpl.this.onFailure(productId, 1001);
                    }
                });
                // Stored whatever the report returns, e.g. 5,500 ms becomes 5 seconds. Only this
                // ruby path sets ruby_last_charged; the package paths set last_charge alone.
                long utime = System.currentTimeMillis() / 1000;
                rootStage.gameData.localSaveData.last_charge = utime;
                rootStage.gameData.localSaveData.ruby_last_charged = utime;
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);

                // 初回購入をチェックする
                FirstPurchaseCampaignManager.checkFirstPurchase(rootStage.gameData);
            }
        });
    }

    @Override
    public void onSuccessWelcomePackage(final String productId, final Coupon[] coupons) {
        Logger.debug("IapDefaultCallbackImpl onSuccessWelcomePackage call");
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("IapDefaultCallbackImpl purchase success product_id:" + productId);
                // The type both picks the reporting branch below and is passed into the dialog.
                final WelcomePackageManager.Type type = WelcomePackageManager.getType(rootStage.gameData, productId);
                // Shared by both branches, so the dialog appears the same way whichever path ran.
                // It opens only from hideWaitTime's callback, after the wait layer is gone.
                final Runnable onFinish = new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                new WelcomePackageReceiveDialog(rootStage, farmScene, type, coupons) {
                                    @Override
                                    public void closeScene() {
                                        // Clears the inherited useAnimation flag before the close,
                                        // and after it resets the popup layer through
                                        // closePopupLayer.
                                        useAnimation = false;
                                        super.closeScene();
                                        IapDefaultCallbackImpl.this.closePopupLayer();
                                    }

                                    @Override
                                    public void dispose() {
                                        super.dispose();
                                        // After the dialog is disposed, welcome package unlocks
                                        // are re-checked with the current time in milliseconds and
                                        // the IAP manager.
                                        WelcomePackageManager.checkUnlock(rootStage.gameData, System.currentTimeMillis(), rootStage.environment.getIapManager());
                                    }
                                }.showScene(scene);
                            }
                        });
                    }
                };

                // Only the welcome type reports its coupons and waits for success before onFinish.
                // A failure goes to onFailure with 1001 and skips the dialog.
                if (type == WelcomePackageManager.Type.welcome) {
                    InfoManager.receivePurchasedWelcomePackage(rootStage, farmScene, coupons, new InfoManager.InfoCallback() {
                        @Override
                        public void onSuccess() {
                            rootStage.environment.runGameThread(onFinish);
                        }

                        @Override
                        public void onFailure() {
                            IapDefaultCallbackImpl.this.onFailure(productId, 1001);
                        }
                    });
                } else {
                    // Other types mark save data as modified and send it with no callback, then
                    // call onFinish at once, so the dialog does not wait on the send.
                    rootStage.gameData.sessionData.isModifySaveData = true;
                    rootStage.saveDataManager.sendSaveData(rootStage);
                    onFinish.run();
                }
                // Written right after either branch is started, not after its result.
                rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000;
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);
            }
        });
    }

    @Override
    public void onSuccessLimitedTimePackage(final String productId, final Coupon[] coupons) {
        Logger.debug("IapDefaultCallbackImpl onSuccessLimitedTimePackage call");
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("IapDefaultCallbackImpl purchase success product_id:" + productId);
                // Same flag-and-send as the non-welcome branch above, again without waiting for
                // the send before the dialog.
                rootStage.gameData.sessionData.isModifySaveData = true;
                rootStage.saveDataManager.sendSaveData(rootStage);
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        showWelcomePackageReceiveDialog(coupons);
                    }
                });
                rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000;
                rootStage.saveDataManager.saveLocalData(rootStage.gameData);
            }
        });
    }

    private void showWelcomePackageReceiveDialog(final Coupon[] coupons) {
        Logger.debug("IapDefaultCallbackImpl showWelcomePackageReceiveDialog call");
        // Type none is fixed, and dispose below only calls super, so this path makes no unlock
        // check.
        final WelcomePackageManager.Type type = WelcomePackageManager.Type.none;
        new WelcomePackageReceiveDialog(rootStage, farmScene, type, coupons) {
            @Override
            public void closeScene() {
                useAnimation = false;
                super.closeScene();
                IapDefaultCallbackImpl.this.closePopupLayer();
            }

            @Override
            public void dispose() {
                super.dispose();
            }
        }.showScene(scene);
    }

    @Override
    public void onCancel() {
        Logger.debug("IapDefaultCallbackImpl onCancel call");
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase cancel");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    @Override
    public void onFailure(String productId, int errorCode) {
        Logger.debug("IapDefaultCallbackImpl onFailure call");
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
        Logger.debug("IapDefaultCallbackImpl onRecover call");
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("purchase recover");
                rootStage.loadingLayer.hideWaitTime(null);
            }
        });
    }

    private void closePopupLayer() {
        // Called after either package dialog closes.
        rootStage.popupLayer.initForReturnToTitle();
    }

    @Override
    public void onPending() {
    }

    /**
     * Picks its icon from the ruby record matching the product id instead of from a PurchaseItem.
     */
    private class RubyReceiveDialog extends IconNumDialog {
        private final int value;
        private final BonusItem[] bonusItems;

        public RubyReceiveDialog(final Coupon coupon, final BonusItem[] bonusItems, final String productID) {
            super(IapDefaultCallbackImpl.this.rootStage,
                    LocalizeHolder.INSTANCE.getText("n6title", ""),
                    LocalizeHolder.INSTANCE.getText("n6content", ""),
                    new ObjectMap<TextureAtlas.AtlasRegion, Integer>(1) {{
                        // If no ruby matches, the map stays empty and the dialog lists no icon,
                        // but value below is still set for the effect.
                        Ruby ruby = IapDefaultCallbackImpl.this.rootStage.gameData.sessionData.rubyHolder.findByProductId(productID);
                        if (ruby != null) {
                            String imageId;
                            String folder;
                            // Id 1 uses a region from the common atlas. Any other id uses the
                            // money atlas with image_id capped at 6, e.g. image_id 3 gives
                            // "ruby-3" and 9 gives "ruby-6".
                            if(ruby.id == 1) {
                                imageId = "common_icon_money2";
                                folder = "image/common.txt";
                            } else {
                                imageId = "ruby-" + (ruby.image_id < 6 ? ruby.image_id : 6);
                                folder = "image/money.txt";
                            }
                            // The chosen atlas must already be loaded in assetManager; its region
                            // is keyed to the coupon value cast to int.
                            put(IapDefaultCallbackImpl.this.rootStage.assetManager.get(folder, TextureAtlas.class).findRegion(imageId), (int) coupon.value);
                        }
                    }});
            this.value = (int) coupon.value;
            this.bonusItems = bonusItems;
        }

        @Override
        public void onCloseAnimation() {
            super.onCloseAnimation();
            // The effect plays on farmScene at the screen centre; no first-purchase button is
            // touched here.
            rootStage.effectLayer.showGetRuby(IapDefaultCallbackImpl.this.farmScene, value, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0f);
        }

        @Override
        public void closeScene() {
            // A null or empty bonus array just closes. Otherwise the dialog closes, the wait layer
            // shows without tips and save data is sent before any bonus dialog.
            if (bonusItems != null && 0 < bonusItems.length) {
                super.closeScene();
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();

                rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                    @Override
                    public void onSuccess() {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Raised only once the send has succeeded and the wait
                                        // layer is hidden, just before the bonus dialog is
                                        // attempted.
                                        PurchaseBonusManager.increaseReceivedPurchaseBonus(rootStage.gameData.sessionData);
                                        showBonusReceiveDialog();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a failed send only the wait layer is hidden; the bonus count
                                // is not raised.
                                rootStage.loadingLayer.hideWaitTime(null);
                            }
                        });
                    }
                });
            } else {
                super.closeScene();
            }
        }

        private void showBonusReceiveDialog() {
            try {
                // The comparison is ==, so the dialog opens only when the scene's runtime class is
                // exactly PurchaseScene, not a subclass. For any other scene nothing is shown,
                // although the count was already raised. A ClassNotFoundException is only printed.
                if (IapDefaultCallbackImpl.this.scene.getClass() == this.getClass().getClassLoader().loadClass("com.quatera.moo.scene.purchase.PurchaseScene")) {
                    new PurchaseBonusReceiveDialog(rootStage, (PurchaseScene) IapDefaultCallbackImpl.this.scene, bonusItems).showScene(IapDefaultCallbackImpl.this.scene);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
