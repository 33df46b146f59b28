/*
 * Asks the player to leave a store review. OK sets the saved reviewed flag, opens the store page
 * for the session language and closes the dialog. The no button and the back action only close it,
 * leaving the flag unset so ReviewManager.check may prompt again. The no button's label switches
 * to a different localized text when ReviewLogic reports the player is at max level.
 */
package com.quatera.moo.scene.review;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.review.logic.ReviewLogic;

public class ReviewDialog extends CommonMessageDialog {

	public ReviewDialog(RootStage rootStage) {
		// The true argument matches the flag the other review dialogs name useCloseButton.
		super(rootStage, title(), content(), true);
	}

	private static String title() {
		return LocalizeHolder.INSTANCE.getText("re_text1");
	}

	private static String content() {
		return LocalizeHolder.INSTANCE.getText("re_text2");
	}
	@Override
	protected void init(final Group group) {
		super.init(group);

		deplayOkButton(window);
		// Both buttons attach to the inherited window, so they must come after super.init.
		deplayNoButton(window);
	}

	private void deplayOkButton(Group parent) {
		CommonSmallButton okButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("click ReviewDialog ok button");
				ReviewDialog.this.ok();
			}
		};
		okButton.setScale(0.8f);
		parent.addActor(okButton);
		PositionUtil.setAnchor(okButton, Align.bottom, -100, 50);
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		AtlasImage okBack = new AtlasImage(atlas.findRegion("common_icon_base1"));
		okButton.imageGroup.addActor(okBack);
		PositionUtil.setCenter(okBack, 0, 0);
		TextObject okLabel = new TextObject(rootStage, 256, 64);
        autoDisposables.add(okLabel);
		okLabel.setFont(1);
		// Labels here use size 25, smaller than the 35 used in PreReviewDialog and
		// NotReviewDialog.
		okLabel.setText(LocalizeHolder.INSTANCE.getText("re_text3"), 25, 0, Color.BLACK, -1);
		okButton.imageGroup.addActor(okLabel);
		PositionUtil.setCenter(okLabel, 0, 0);
	}

	private void deplayNoButton(Group parent) {
		CommonSmallButton noButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("click ReviewDialog no button");
				ReviewDialog.this.no();
			}
		};
		noButton.setScale(0.8f);
		parent.addActor(noButton);
		PositionUtil.setAnchor(noButton, Align.bottom, 100, 50);
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		AtlasImage noBack = new AtlasImage(atlas.findRegion("common_icon_base2"));
		noButton.imageGroup.addActor(noBack);
		PositionUtil.setCenter(noBack, 0, 0);
		TextObject noLabel = new TextObject(rootStage, 256, 64);
        autoDisposables.add(noLabel);
		noLabel.setFont(1);
        String nohText = LocalizeHolder.INSTANCE.getText("re_text4");
        // At max level, re_text5 replaces re_text4 on the no button; the button still only closes.
        String text = ReviewLogic.isMaxLevel(rootStage.gameData) ? LocalizeHolder.INSTANCE.getText("re_text5") : nohText;
		noLabel.setText(text, 25, 0, Color.BLACK, -1);
		noButton.imageGroup.addActor(noLabel);
		PositionUtil.setCenter(noLabel, 0, 0);
	}

	@Override
	protected void showContent(String text) {
		// The body is wrapped at 480 inside a 1024×256 text area, centred 40 units above the
		// middle, and starts at zero alpha before a 0.3 s fade.
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		content.setText(text, 27, 0, Color.BLACK, 480);
        autoDisposables.add(content);
		content.getColor().a = 0;
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.center, 0, 40);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	private void ok() {
		// The flag is set before the store opens, so the player counts as reviewed as soon as the
		// button is pressed, whatever happens in the store.
		ReviewManager.review(rootStage.gameData);
		// The store URL is chosen by the language stored in session data.
		Gdx.net.openURI(Url.getStoreUrl(rootStage.gameData.sessionData.lang));
		closeScene();
	}

	private void no() {
		// Declining stores nothing, so a later check may offer the review flow again.
		closeScene();
	}

	@Override
	protected void onBack() {
		no();
	}
}
