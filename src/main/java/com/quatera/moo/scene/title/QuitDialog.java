/*
 * Asks the player to confirm quitting. The close button dismisses the dialog, and OK ends the
 * application through Gdx.app.exit. Title and message are localized. showContent lays out the
 * message at a width that depends on isMiniWindow and fades it in.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * 終了確認ダイアログ
 */
class QuitDialog extends MessageDialog {
	QuitDialog(RootStage rootStage) {
		// getTitle and getContent are static because they are evaluated as super(...) arguments,
		// before the instance exists.
		super(rootStage, getTitle(), getContent(), true);
	}

	@Override
	protected void init(Group group) {
		super.init(group);
		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("system_7");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("system_8");
	}

	protected void showContent(String message) {
		content = new TextObject(rootStage, 512, 128);
		content.setFont(1);

		// The message wraps at 630 units, or 480 in the mini window, where it also sits 15 units
		// lower (-135 instead of -150).
		int contentWidth = 630;
		float offsetY = 0;
		if(isMiniWindow) {
			contentWidth = 480;
			offsetY = 15;
		}

		content.setText(message, 27, Align.center, Color.BLACK, contentWidth);
		autoDisposables.add(content);
		// Starts fully transparent; the fadeIn below brings it to full alpha over 0.3 s.
		content.getColor().a = 0;
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.top, 0, offsetY + -150);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	public void onOk() {
		Gdx.app.exit();
	}
}
