/*
 * Base for a package purchase dialog that needs store price strings before it can show. If they
 * are missing, it queries the IAP manager and calls the superclass show only after the query
 * succeeds; a failed query is only logged. buy runs a fixed chain of guards: payment allowed, not
 * under transfer, network connected. After a half-second delay it uploads save data, and only a
 * successful upload starts the store purchase. A replaceable CleanerDelegate, a no-op by default,
 * is told the purchase outcome and is disposed with the dialog.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.UnderTransferDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.IapRestrictedDialog;
import com.quatera.moo.scene.purchase.callback.IapWelcomePackageCallbackImpl;
import com.quatera.moo.scene.purchase.callback.QueryCallbackImpl;
import com.quatera.moo.scene.purchase.welcome.model.PackagePurchaseModel;

public abstract class PackagePurchaseDialog extends SceneObject {

	protected final FarmScene farmScene;
	/**
	 * Supplies the package type, whether it can be bought, and whether a transfer is in progress.
	 */
	final PackagePurchaseModel model;

	/**
	 * Builds the model from the game data and the environment's IAP manager.
	 */
	PackagePurchaseDialog(RootStage rootStage, FarmScene farmScene, WelcomePackageManager.Type type) {
		this(rootStage, farmScene, type, new PackagePurchaseModel(rootStage.gameData,
				rootStage.environment.getIapManager(), type));
	}

	PackagePurchaseDialog(RootStage rootStage, FarmScene farmScene, WelcomePackageManager.Type type,
						  PackagePurchaseModel model) {
		super(rootStage);
		this.farmScene = farmScene;
		this.model = model;
		// Default no-op delegate, so cleaner calls have a target until setCleaner replaces it.
		this.cleaner = new NoopCleanerDelegate();
	}

	/**
	 * Shrinks the dialog when the group's scaled height exceeds the game height minus an 80 top
	 * margin. Example: if that limit is 600, the group is 750 tall and both total scales are 1,
	 * then 750 > 600 and the scale becomes 600 / 750 / 1 = 0.8, centred on the dialog.
	 */
	protected void adjustScaleToGameHeight(Group parent) {
		final float TOP_MARGIN = 80f;
		final float h = RootStage.GAME_HEIGHT - TOP_MARGIN;
		if (parent.getHeight() * calcTotalScale() > h) {
			final float scale = h / parent.getHeight() / calcParentTotalScale();
			setScale(scale);
			setOrigin(Align.center);
			fill.clearListeners();
		}

	}

	@Override
	public final void showQueue() {
		// Checks only this package's product id. If its price is missing, it queries every ruby
		// product id plus this one, and queueing waits for the query to succeed.
		final String productId = model.type.getProductId(rootStage.gameData.sessionData);
		if (!rootStage.gameData.sessionData.priceStrings.containsKey(productId)) {
			rootStage.loadingLayer.setVisible(true);
			final IapManager manager = rootStage.environment.getIapManager();
			final QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {
				@Override
				protected void afterSuccess() {
					PackagePurchaseDialog.super.showQueue();
				}

				@Override
				protected void afterFail(NetworkErrorDialog dialog) {
					Logger.debug("Failed to query price strings in WelcomePackageDialog type:" + model.type);
				}
			};
			final Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
			productIds.add(model.type.getProductId(rootStage.gameData.sessionData));
			manager.queryPriceStrings(productIds, callback);
		} else {
			super.showQueue();
		}
	}

	@Override
	public final void showScene(final Group parent) {
		// Unlike showQueue, queries only when no price string is cached at all. It asks for ruby,
		// welcome and limited-time package ids together.
		if (rootStage.gameData.sessionData.priceStrings.size <= 0) { //TODO: 1つも取れていないときはとる。本来は個別にとるのがいい。
			rootStage.loadingLayer.setVisible(true);
			final IapManager manager = rootStage.environment.getIapManager();
			final QueryCallbackImpl callback = new QueryCallbackImpl(rootStage) {
				@Override
				protected void afterSuccess() {
					PackagePurchaseDialog.super.showScene(parent);
				}

				@Override
				protected void afterFail(NetworkErrorDialog dialog) {
					Logger.debug("Failed to query price strings in WelcomePackageDialog type:" + model.type);
				}
			};
			final Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
			productIds.addAll(WelcomePackageManager.getProductIds(rootStage.gameData));
			productIds.addAll(WelcomePackageManager.getLimitedTimePackageProductIds(rootStage.gameData.sessionData));
			manager.queryPriceStrings(productIds, callback);
			return;
		}
		super.showScene(parent);
	}

	/**
	 * When purchasable, returns the cached store price or an empty string if none is cached;
	 * otherwise returns localized text in place of a price.
	 */
	protected String getPriceString() {
		if (model.canPurchase()) {
			final String productId = model.type.getProductId(rootStage.gameData.sessionData);
			return rootStage.gameData.sessionData.priceStrings.get(productId, "");
		} else {
			return LocalizeHolder.INSTANCE.getText("sh_text21");
		}
	}

	/**
	 * The guards run in this order, and each failing guard shows its own dialog over this one and
	 * stops before any loading overlay or upload.
	 */
	final void buy() {
		if (!rootStage.environment.getIapManager().canMakePayment()) {
			new IapRestrictedDialog(rootStage).showScene(this);
			return;
		}

		if (model.isUnderTransfer()) {
			final UnderTransferDialog dialog = new UnderTransferDialog(rootStage) {
				@Override
				public void onOk() {
					closeScene();
				}
			};
			dialog.showScene(this);
			return;
		}
		if (!rootStage.environment.isConnectedNetwork()) {
			final NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
			dialog.showScene(this);
			return;
		}
		// The loading overlay goes up before the delay, so it covers the wait, the save upload and
		// the store call.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				// The purchase starts only inside the upload's success callback; a failed upload
				// ends in a network error dialog and no purchase.
				rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
					@Override
					public void onSuccess() {
						final String productId = model.type.getProductId(rootStage.gameData.sessionData);

						// Passes the purchase outcome on to the cleaner. On failure it also closes
						// this dialog.
						final IapWelcomePackageCallbackImpl callback = new IapWelcomePackageCallbackImpl(farmScene, PackagePurchaseDialog.this) {
							@Override
							public void onSuccessWelcomePackage(final String productId, Coupon[] coupons) {
								super.onSuccessWelcomePackage(productId, coupons);
								cleaner.onSuccess();
							}

							@Override
							public void onFailure(String productId, int errorCode) {
								super.onFailure(productId, errorCode);
								cleaner.onFailure();
								PackagePurchaseDialog.this.closeScene();
							}
						};

						rootStage.environment.getIapManager().buyProduct(productId, callback);
					}

					@Override
					public void onFailure(int errorCode) {
						// Posted to the game thread, and the error dialog waits until the loading
						// overlay has hidden.
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								rootStage.loadingLayer.hideWaitTime(new Runnable() {
									@Override
									public void run() {
										//通信エラーの場合はここでエラーダイアログを出す
										new NetworkErrorDialog(rootStage).showScene(PackagePurchaseDialog.this);
									}
								});
							}
						});
					}
				});
			}
		})));
	}

	/**
	 * Receives the purchase outcome and is disposed when this dialog is disposed.
	 */
	protected CleanerDelegate cleaner;

	public final void setCleaner(final CleanerDelegate cleaner) {
		this.cleaner = cleaner;
	}

	@Override
	protected void dispose() {
		cleaner.dispose();
	}

	/**
	 * Lets an owner react to the purchase result and release its own resources when the dialog
	 * goes away.
	 */
	public interface CleanerDelegate extends Disposable {
		void onSuccess();

		void onFailure();
	}

	private static class NoopCleanerDelegate implements CleanerDelegate {

		@Override
		public void onSuccess() {
		}

		@Override
		public void onFailure() {
		}

		@Override
		public void dispose() {
		}
	}
}
