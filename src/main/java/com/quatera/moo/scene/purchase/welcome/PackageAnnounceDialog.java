/*
 * Shows a package announcement that opens a purchase dialog only after the token status has been
 * settled. If the status is not fixed yet, it shows a loading overlay and asks the server through
 * TransferManager. A successful answer re-runs the same check; a failed one shows a network error.
 * Once the status is fixed, either an under-transfer notice or the subclass's purchase dialog is
 * shown over this one, with this dialog's content hidden. Disposing that child dialog also closes
 * this announcement.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.UnderTransferDialog;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.welcome.model.PackageAnnounceModel;
import com.quatera.moo.scene.transfer.TransferManager;

abstract class PackageAnnounceDialog extends AbstractAnnouncement {

	final PackageAnnounceModel model;

	/**
	 * Builds its own model from the game data for the given type; the other constructor takes a
	 * prepared model.
	 */
	PackageAnnounceDialog(RootStage rootStage, WelcomePackageManager.Type type) {
		this(rootStage, type, new PackageAnnounceModel(rootStage.gameData, type));
	}

	PackageAnnounceDialog(RootStage rootStage, WelcomePackageManager.Type type, PackageAnnounceModel model) {
		super(rootStage, 2);
		this.model = model;
	}

	/**
	 * Entered from the button and again after a successful confirmation, so the status is checked
	 * again rather than assumed fixed.
	 */
	final void showPurchaseDialog() {
		if (!model.isTokenStatusFixed()) { //未確定のとき
			fixTokenStatus();
		} else {
			SceneObject dialog = createDialog();
			// Hides this dialog's content while the child is shown; the child's backdrop is hidden
			// too, so only this dialog's backdrop stays behind it.
			contentLayer.setVisible(false);
			dialog.showScene(this);
		}
	}

	private void fixTokenStatus() {
		rootStage.loadingLayer.showAndInitWaitMode();
		TransferManager.confirmTokenStatus(rootStage, new TransferManager.TransferCallback<ModelChangeReq>() {
			@Override
			public void onSuccess(ModelChangeReq obj) {
				// Server callbacks are posted back to the game thread, and the follow-up waits
				// until the loading overlay has hidden.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								// 移行情報取得に成功したので改めて確認
								showPurchaseDialog();
							}
						});
					}
				});
			}

			@Override
			public void onFailure(int code, byte[] body) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								//通信エラーの場合はここでエラーダイアログを出す
								new NetworkErrorDialog(rootStage).showScene(PackageAnnounceDialog.this);
							}
						});
					}
				});
			}
		});
	}

	private SceneObject createDialog() {
		// Any status other than 2 gives the under-transfer notice instead of the purchase dialog.
		if (rootStage.gameData.sessionData.tokenStatus != 2) {
			UnderTransferDialog dialog = new UnderTransferDialog(rootStage) {
				@Override
				public void onOk() {
					closeScene();
				}

				@Override
				protected void init(Group contentLayer) {
					super.init(contentLayer);
					fill.setVisible(false);
				}

				@Override
				public void onCloseAnimation() {
					super.onCloseAnimation();
					this.fill = PackageAnnounceDialog.this.fill;
				}

				@Override
				public void dispose() {
					super.dispose();
					// Closing the notice also closes this announcement, so both go away together.
					PackageAnnounceDialog.this.closeWithAnnouncementState();
				}
			};
			dialog.useAnimation = useAnimation;
			return dialog;
		}

		return createPurchaseDialog();
	}

	protected abstract SceneObject createPurchaseDialog();
}
