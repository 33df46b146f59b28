/*
 * Message dialog with two small buttons near the bottom: the left one (x -100) calls ok and the
 * right one (x +100) calls no. Labels are localized from the keys that getOkButtonText and
 * getNoButtonText return, "button_yes" and "button_no" by default. Both actions close the dialog
 * unless overridden, and onBack does nothing, so the back key cannot dismiss it.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class TwoButtonDialog extends CommonMessageDialog {

	public TwoButtonDialog(RootStage rootStage, String title, String message) {
		super(rootStage, title, message);
	}

	@Override
	protected void init(Group window) {
		super.init(window);
		// Runs after super.init so the window group already exists to receive the buttons.
		deplayOkButton(super.window);
		deplayNoButton(super.window);
	}

	/**
	 * Left empty so the back key does nothing and the player must press one of the two buttons.
	 */
	@Override
	protected void onBack() {
	}

	//ok button
	private void deplayOkButton(Group group) {
		final CommonSmallButton okButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("click ReviewDialog ok button");
				TwoButtonDialog.this.ok();
			}
		};
		// Shrunk to 0.8 and anchored 50 pixels above the bottom edge of the window.
		okButton.setScale(0.8f);
		group.addActor(okButton);
		PositionUtil.setAnchor(okButton, Align.bottom, -100, 50);

		EdgingTextObject okLabel = new EdgingTextObject(rootStage, 128, 64);
		okLabel.setEdgeColor(Color.WHITE);
		// The overridable method returns a localization key, not display text, so subclasses must
		// return keys.
		okLabel.setText(LocalizeHolder.INSTANCE.getText(getOkButtonText()), 26, 0, Color.BLACK, -1);
		okButton.imageGroup.addActor(okLabel);
		PositionUtil.setCenter(okLabel, 0, 0);
	}

	private void deplayNoButton(Group group) {
		final CommonSmallButton okButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				TwoButtonDialog.this.no();
			}
		};
		// Mirrors the OK button at x +100 with the same scale and height.
		okButton.setScale(0.8f);
		group.addActor(okButton);
		PositionUtil.setAnchor(okButton, Align.bottom, 100, 50);

		EdgingTextObject okLabel = new EdgingTextObject(rootStage, 128, 64);
		okLabel.setEdgeColor(Color.WHITE);
		okLabel.setText(LocalizeHolder.INSTANCE.getText(getNoButtonText()), 26, 0, Color.BLACK, -1);
		okButton.imageGroup.addActor(okLabel);
		PositionUtil.setCenter(okLabel, 0, 0);
	}

	/**
	 * Both default to closing; subclasses override ok or no to act before or instead of closing.
	 */
	protected void ok() {
		closeScene();
	}

	protected void no() {
		closeScene();
	}

	protected String getNoButtonText() {
		return "button_no";
	}

	protected String getOkButtonText() {
		return "button_yes";
	}
}
