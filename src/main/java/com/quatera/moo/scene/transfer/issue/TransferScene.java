/*
 * Presents the first screen of the data transfer flow: explanatory text, a guide button and a
 * button that issues a transfer token. The constructor copies the menu's animation setting, init
 * lays out both buttons in the window, and initContent adds the three text blocks. Pressing the
 * issue button shows the wait layer and calls TransferManager.issueToken. On success a
 * CodeConfirmationScene opens with the stored code and the returned token; on failure either a
 * network error dialog appears or this scene and the menu are closed.
 */
package com.quatera.moo.scene.transfer.issue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.user.model.TokenRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Url;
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
public class TransferScene extends TransferWindowBase {
	private final MenuScene menu;
	/**
	 * Set once in deployIssueCodeButton; its label is chosen by getButtonText at that moment.
	 */
	private CommonButton issueCodeButton;

	public TransferScene(RootStage rootStage, MenuScene menu) {
		super(rootStage, title());
		this.menu = menu;
		// The inherited animation flag follows the menu and is passed on to the confirmation scene
		// and the error dialog this screen opens.
		useAnimation = menu.useAnimation;
	}

	private static String title() {
		return LocalizeHolder.INSTANCE.getText("pt_transfer");
	}
	
	@Override
	protected void init(Group group) {
		super.init(group);

		CommonButton guideButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("click ガイドボタン");
				// The guide page address depends on the session language and opens in an embedded
				// web view scene over this one.
				String moreinfo_url = Url.getTransferGuideUrl(rootStage.gameData.sessionData.lang);
				new FramedWebViewScene(rootStage, moreinfo_url, true).showScene(TransferScene.this);
			}
		};
		guideButton.setScale(guideButton.getScaleX() * 1.2f);
		window.addActor(guideButton);
		PositionUtil.setAnchor(guideButton, Align.bottom, -140, 70);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		TextureAtlas.AtlasRegion baseRegion = atlas.findRegion("common_icon_base4");
		AtlasImage baseImage = new AtlasImage(baseRegion);
		guideButton.imageGroup.addActor(baseImage);
		PositionUtil.setCenter(baseImage, 0, 0);

		TextObject textObject = makeTextObject(512, 64);
		// Text size is divided by the button scale so the label ends up at size 20 after the 1.2
		// enlargement.
		textObject.setText(LocalizeHolder.INSTANCE.getText("model_change_04"), 20 / guideButton.getScaleX(), 0, Color.BLACK, -1);
		guideButton.imageGroup.addActor(textObject);
		PositionUtil.setCenter(textObject, 0, 0);

		deployButton();
	}

	private void deployButton(){
		deployIssueCodeButton();
	}

	private void deployIssueCodeButton() {
		issueCodeButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("click コード発行ボタン");
				issueToken();
			}
		};
		issueCodeButton.setScale(issueCodeButton.getScaleX() * 1.2f);
		window.addActor(issueCodeButton);
		// Anchored 140 right of the bottom centre, mirroring the guide button at -140; both sit 70
		// above the bottom edge.
		PositionUtil.setAnchor(issueCodeButton, Align.bottom, 140, 70);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		TextureAtlas.AtlasRegion baseRegion = atlas.findRegion("common_icon_base3");
		AtlasImage baseImage = new AtlasImage(baseRegion);
		issueCodeButton.imageGroup.addActor(baseImage);
		PositionUtil.setCenter(baseImage, 0, 0);

		TextObject textObject = makeTextObject(256, 64);
		// The label is read from tokenStatus once, when the button is built.
		textObject.setText(getButtonText(), 20 / issueCodeButton.getScaleX(), 0, Color.BLACK, -1);
		issueCodeButton.imageGroup.addActor(textObject);
		PositionUtil.setCenter(textObject, 0, 0);
	}

	@Override
	protected void initContent(Group group) {
		TextObject descriptionTextObject = makeTextObject(1024, 128);
		descriptionTextObject.setText(LocalizeHolder.INSTANCE.getText("model_change_01"), 20, 5, Color.BLACK, 550);
		group.addActor(descriptionTextObject);
		PositionUtil.setAnchor(descriptionTextObject, Align.topLeft, 135, -105);

		TextObject descriptionTextObject2 = makeTextObject(1024, 128);
		descriptionTextObject2.setText(LocalizeHolder.INSTANCE.getText("model_change_02"), 20, 5, Color.RED, 550);
		group.addActor(descriptionTextObject2);
		PositionUtil.setAnchor(descriptionTextObject2, Align.topLeft, 135, -155);

		TextObject descriptionTextObject3 = makeTextObject(1024, 256);
		descriptionTextObject3.setText(LocalizeHolder.INSTANCE.getText("model_change_03"), 20, 5, Color.BLACK, 550);
		group.addActor(descriptionTextObject3);
		PositionUtil.setAnchor(descriptionTextObject3, Align.topLeft, 135, -195);
	}

	private void issueToken() {
		TransferManager.TransferCallback callback = new TransferManager.TransferCallback<TokenRes>() {

			@Override
			public void onSuccess(final TokenRes response) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// The anonymous override ties the two scenes together: whenever the
						// confirmation scene closes, after a successful cancel or on its failure
						// path, this transfer scene closes with it.
						CodeConfirmationScene scene = new CodeConfirmationScene(rootStage, menu, rootStage.gameData.coreData.code, response.token) {
							@Override
							public void closeScene() {
								super.closeScene();
								TransferScene.this.closeScene();
							}
						};
						scene.useAnimation = useAnimation;
						scene.showScene(TransferScene.this);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] body) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// Same rule as in CodeConfirmationScene: two or more queued popups close
						// this scene and the menu instead of adding an error dialog.
						if (rootStage.popupLayer.getQueueSize() >= 2) {
							closeScene();
							menu.closeScene();
							return;
						} else {
							NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
							dialog.useAnimation = useAnimation;
							dialog.showScene(TransferScene.this);
						}
					}
				});
			}
		};
		// The wait layer is shown before the request is sent; both callbacks hide it before
		// changing scenes.
		rootStage.loadingLayer.showAndInitWaitMode();
		TransferManager.issueToken(rootStage, callback);
	}

	private String getButtonText() {
		// tokenStatus 1 selects model_change_21; 2 and every other value, including 0, fall
		// through to model_change_05.
		switch (rootStage.gameData.sessionData.tokenStatus) {
			case 1:
				return LocalizeHolder.INSTANCE.getText("model_change_21");
			case 2:
			default:
				return LocalizeHolder.INSTANCE.getText("model_change_05");
		}
	}
}
