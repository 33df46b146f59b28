/*
 * Shows the issued transfer code and token as text, with a single cancel button. init adds the
 * button to the base window, and initContent stacks the localized explanation lines and the two
 * values inside the given group. Pressing cancel shows the wait layer and asks TransferManager to
 * cancel the token. Once the wait layer hides, success closes this scene; failure either shows a
 * network error dialog or closes both this scene and the menu.
 */
package com.quatera.moo.scene.transfer.issue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.transfer.TransferManager;
import com.quatera.moo.scene.transfer.TransferWindowBase;

/**
 *   データ移行画面
 */
public class CodeConfirmationScene extends TransferWindowBase {
	/**
	 * Menu that opened the transfer flow; it is closed together with this scene when a failed
	 * cancel finds two or more popups queued.
	 */
	private final MenuScene menu;
	private final String code;
	private final String token;

	public CodeConfirmationScene(RootStage rootStage, MenuScene menu, String code, String token) {
		// The title comes from a static helper because instance methods cannot be called before
		// the superclass constructor has run.
		super(rootStage, title());
		this.menu = menu;
		this.code = code;
		this.token = token;
	}

	@Override
	protected void init(Group group) {
		super.init(group);
		deployCancelButton();
	}

	private void deployCancelButton() {
		CommonButton btn = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("click キャンセルボタン");
				cancelToken();
			}
		};
		btn.setScale(btn.getScaleX() * 1.2f);
		window.addActor(btn);
		PositionUtil.setAnchor(btn, Align.bottom, 0, 70);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		TextureAtlas.AtlasRegion baseRegion = atlas.findRegion("common_icon_base2");
		AtlasImage baseImage = new AtlasImage(baseRegion);
		btn.imageGroup.addActor(baseImage);
		PositionUtil.setCenter(baseImage, 0, 0);

		TextObject textObject = makeTextObject(256, 128);
		// Dividing by the button scale cancels the 1.2 enlargement for the label: from a starting
		// scale of 1 the button becomes 1.2, the size passed is about 16.7, and the text renders
		// at 20.
		textObject.setText(LocalizeHolder.INSTANCE.getText("model_change_20"), 20 / btn.getScaleX(), 0, Color.BLACK, -1);
		btn.imageGroup.addActor(textObject);
		PositionUtil.setCenter(textObject, 0, 0);
	}

	private void cancelToken(){
		// The wait layer is shown before the request; both callbacks hide it and act only in the
		// Runnable that runs after hiding.
		rootStage.loadingLayer.showAndInitWaitMode();
		TransferManager.cancelToken(rootStage, new TransferManager.TransferCallback<ModelChangeRes>() {

			@Override
			public void onSuccess(ModelChangeRes response) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// When TransferScene creates this scene, its closeScene override also
						// closes that parent scene.
						closeScene();
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] body) {

				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// With two or more entries already queued on the popup layer, no error
						// dialog is added; this scene and the menu are closed instead.
						if (rootStage.popupLayer.getQueueSize() >= 2) {
							closeScene();
							menu.closeScene();
							return;
						} else {
							NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
							dialog.useAnimation = useAnimation;
							dialog.showScene(CodeConfirmationScene.this);
						}
					}
				});
			}
		});
	}

	private static String title() {
		return LocalizeHolder.INSTANCE.getText("pt_transfer");
	}

	@Override
	protected void initContent(Group group) {
		TextObject descriptionTextObject = makeTextObject(1024, 128);
		// The returned size is kept so the red line can sit below this block: if the first block
		// is 40 units tall, the red line is anchored at -105 - 40 - 5 = -150.
		int[] dsize = descriptionTextObject.setText(LocalizeHolder.INSTANCE.getText("model_change_06"), 20, 5, Color.BLACK, 550);
		group.addActor(descriptionTextObject);
		PositionUtil.setAnchor(descriptionTextObject, Align.topLeft, 135, -105);

		TextObject descriptionTextObject2 = makeTextObject(1024, 128);
		descriptionTextObject2.setText(LocalizeHolder.INSTANCE.getText("model_change_07"), 20, 5, Color.RED, 550);
		group.addActor(descriptionTextObject2);
		PositionUtil.setAnchor(descriptionTextObject2, Align.topLeft, 135, -105 - dsize[1] - 5f);

		TextObject descriptionTextObject3 = makeTextObject(1024, 128);
		descriptionTextObject3.setText(LocalizeHolder.INSTANCE.getText("model_change_08"), 20, 5, Color.BLACK, 550);
		group.addActor(descriptionTextObject3);
		PositionUtil.setAnchor(descriptionTextObject3, Align.topLeft, 135, -185);

		TextObject descriptionTextObject4 = makeTextObject(256, 64);
		descriptionTextObject4.setText(LocalizeHolder.INSTANCE.getText("model_change_09"), 32, 5, Color.BLACK, -1);
		group.addActor(descriptionTextObject4);
		PositionUtil.setAnchor(descriptionTextObject4, Align.topLeft, 135, -275);

		TextObject descriptionTextObject5 = makeTextObject(256, 64);
		// The code here and the token below are each passed as the argument of the same localized
		// entry, in a column at x 415 beside their labels.
		descriptionTextObject5.setText(LocalizeHolder.INSTANCE.getText("model_change_11", code), 32, 5, Color.BLACK, -1);
		group.addActor(descriptionTextObject5);
		PositionUtil.setAnchor(descriptionTextObject5, Align.topLeft, 415, -275);

		TextObject passwordTextObject = makeTextObject(256, 64);
		passwordTextObject.setText(LocalizeHolder.INSTANCE.getText("model_change_10"), 32, 5, Color.BLACK, -1);
		group.addActor(passwordTextObject);
		PositionUtil.setAnchor(passwordTextObject, Align.topLeft, 135, -335);

		TextObject passwordTextObject2 = makeTextObject(256, 64);
		passwordTextObject2.setText(LocalizeHolder.INSTANCE.getText("model_change_11", token), 32, 5, Color.BLACK, -1);
		group.addActor(passwordTextObject2);
		PositionUtil.setAnchor(passwordTextObject2, Align.topLeft, 415, -335);
	}
}
