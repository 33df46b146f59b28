/*
 * Handles store results for a purchase started from a PurchaseScene for one PurchaseItem, and acts
 * only on plain ruby purchases. A successful purchase is reported to InfoManager. The wait layer
 * is then hidden and a dialog shows the item's icon and the coupon amount. When that dialog closes
 * with bonus items attached, save data is sent and a bonus dialog follows. Package results are
 * routed to onFailure, and cancel, failure and recover only hide the wait layer. Every UI step is
 * handed to rootStage.environment.runGameThread.
 */
package com.quatera.moo.scene.purchase.callback;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.iap.IapCallback;
import com.quatera.moo.logic.FirstPurchaseCampaignManager;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.PurchaseBonusManager;
import com.quatera.moo.scene.purchase.PurchaseBonusReceiveDialog;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.layout.PurchaseItem;

public class IapCallbackImpl implements IapCallback {

	private final PurchaseScene scene;
	private final RootStage rootStage;
	private final PurchaseItem item;

	public IapCallbackImpl(PurchaseScene scene, final PurchaseItem item) {
		this.scene = scene;
		// Cached from the scene, so every callback below reaches loadingLayer, gameData and
		// saveDataManager through this one reference.
		this.rootStage = this.scene.rootStage;
		this.item = item;
	}

	@Override
	public void onSuccess(final String productId, final Coupon coupon, final BonusItem[] bonusItems) {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("purchase success product_id:" + productId);
				// The dialog is built only when the report succeeds, and showScene runs inside
				// hideWaitTime's callback, so the wait layer is gone before the dialog appears.
				InfoManager.receivePurchasedRuby(rootStage, coupon, new InfoManager.InfoCallback() {
					@Override
					public void onSuccess() {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								final IconNumDialog dialog = new RubyReceiveDialog(coupon, bonusItems);
								rootStage.loadingLayer.hideWaitTime(new Runnable() {
									@Override
									public void run() {
										dialog.showScene(scene);
									}
								});
							}
						});
					}

					@Override
					public void onFailure() {
						// A failed report goes through this class's own onFailure with 1001;
						// onFailure re-posts to the game thread and does not read the code.
						IapCallbackImpl.this.onFailure(productId, 1001);
					}
				});
				// These lines follow the report call and do not depend on its outcome, so both
				// charge times are stored even when onFailure fires. Dividing milliseconds by 1000
				// gives whole seconds, e.g. 5,500 ms becomes 5.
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
	public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
		// Welcome packages are not handled here; routing to onFailure still hides the wait layer.
		onFailure(productId, 1003);
	}

	@Override
	public void onSuccessLimitedTimePackage(String productId, Coupon[] coupons) {
		// Limited-time packages are refused the same way, with their own code.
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

	/**
	 * Lists one icon, the purchased item's image, paired with the coupon value cast to int; value
	 * keeps that number for the effect played on close.
	 */
	private class RubyReceiveDialog extends IconNumDialog {
		private final int value;
		private final BonusItem[] bonusItems;
		public RubyReceiveDialog(final Coupon coupon, BonusItem[] bonusItems) {
			super(IapCallbackImpl.this.rootStage,
					LocalizeHolder.INSTANCE.getText("n6title", ""),
					LocalizeHolder.INSTANCE.getText("n6content", ""),
					new ObjectMap<TextureAtlas.AtlasRegion, Integer>(1) {{
						put(IapCallbackImpl.this.item.imageRegion, (int)coupon.value);
					}});
			this.value = (int)coupon.value;
			this.bonusItems = bonusItems;
		}

		@Override
		public void onCloseAnimation() {
			super.onCloseAnimation();
			rootStage.effectLayer.showGetRuby(IapCallbackImpl.this.scene.farmScene, value, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0f);
			// Runs after the ruby effect has been started, so the first-purchase bonus button goes
			// away once this dialog has been seen.
			IapCallbackImpl.this.scene.hideFirstPurchaseBonusButton();
		}

		@Override
		public void closeScene() {
			// With bonus items, the dialog closes, the wait layer shows without tips and save data
			// is sent. Only when the send succeeds are the bonus count raised and the bonus dialog
			// opened. A failed send just hides the wait layer. A null or empty array takes the
			// plain close.
			if ( bonusItems != null && 0 < bonusItems.length ) {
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
			new PurchaseBonusReceiveDialog(rootStage, IapCallbackImpl.this.scene, bonusItems).showScene(IapCallbackImpl.this.scene);
		}
	}
}
