/*
 * Receives store results for limited-time package purchases. Only onSuccessLimitedTimePackage
 * acts: it flags and sends save data, hides the wait layer, and shows a type-none
 * WelcomePackageReceiveDialog whose dispose also closes the host scene. It then records
 * last_charge in seconds. Ruby and welcome results go to onFailure with their own codes, and
 * cancel, failure and recover only hide the wait layer.
 */
package com.quatera.moo.scene.purchase.callback;

import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapCallback;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.WelcomePackageReceiveDialog;

public class IapLimitedTimePackageCallbackImpl implements IapCallback {

	private final FarmScene farmScene;
	private final SceneObject scene;
	private final RootStage rootStage;

	public IapLimitedTimePackageCallbackImpl(FarmScene farmScene, SceneObject scene) {
		this.farmScene = farmScene;
		this.scene = scene;
		// Read from the scene, so scene must not be null.
		this.rootStage = this.scene.rootStage;
	}

	@Override
	public void onSuccess(final String productId, final Coupon coupon, final BonusItem[] bonusItems) {
		// Ruby results are refused here; routing to onFailure still hides the wait layer.
		onFailure(productId, 1002);
	}

	@Override
	public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
		onFailure(productId, 1003);
	}

	@Override
	public void onSuccessLimitedTimePackage(final String productId, final Coupon[] coupons) {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				// coupons is concatenated into the log, so a null array would throw before save
				// data is touched.
				Logger.debug("purchase success product_id:" + productId + ", coupons = " + coupons.toString());

				rootStage.gameData.sessionData.isModifySaveData = true;
				rootStage.saveDataManager.sendSaveData(rootStage);
				// The callback is empty, and the dialog is opened on the next line instead of
				// inside it, so it does not wait for hideWaitTime.
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
					}
				});
				showWelcomePackageReceiveDialog(coupons);

				// Only last_charge is set, e.g. 5,500 ms stored as 5 seconds.
				rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000;
				rootStage.saveDataManager.saveLocalData(rootStage.gameData);
			}
		});
	}

	private void showWelcomePackageReceiveDialog(final Coupon[] coupons) {
		final WelcomePackageManager.Type type = WelcomePackageManager.Type.none;
		new WelcomePackageReceiveDialog(rootStage, farmScene, type, coupons) {
			@Override
			public void closeScene() {
				// Clears the inherited useAnimation flag before the close.
				useAnimation = false;
				super.closeScene();
			}

			@Override
			public void dispose() {
				super.dispose();
				//商品ストアメニュー画面とこの画面をclose
				IapLimitedTimePackageCallbackImpl.this.scene.closeScene();
			}
		}.showScene(scene);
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
	public void onFailure(final String productId, final int errorCode) {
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

	@Override
	public void onPending() {
	}
}
