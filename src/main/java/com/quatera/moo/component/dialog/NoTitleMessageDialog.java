/*
 * Mini message dialog with an empty title, a fading-in body text, a top-right close button and an
 * OK button that only closes.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class NoTitleMessageDialog extends MessageDialog {

	public NoTitleMessageDialog(RootStage rootStage, String content) {
		super(rootStage, "", content, true);
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);
		CloseButton button = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		// Registered in autoDisposables so the button is disposed along with the dialog.
		autoDisposables.add(button);
		button.setScale(button.getScaleX() * 0.79f);
		button.se = null;
		window.addActor(button);
		PositionUtil.setAnchor(button, Align.topRight, 5, 5);
	}

	@Override
	protected void showContent(String text) {
		// Builds its own content instead of calling super. The text wraps at 480 on a mini window
		// and at 630 otherwise.
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		int width = isMiniWindow ? 480 : 630;
		content.setText(text, 27f, 0, Color.BLACK, width);
		autoDisposables.add(content);
		// Alpha starts at 0 so that the fadeIn below brings the text in over 0.3 s.
		content.getColor().a = 0;
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.center, 0, 70);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	public void onOk() {
	}
}
