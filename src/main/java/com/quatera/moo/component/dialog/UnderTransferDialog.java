/*
 * Message dialog with a fixed localized title and message. It replaces the parent's content with a
 * larger wrapped text block centred slightly above the middle that fades in, and it treats the
 * back key the same as OK.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class UnderTransferDialog extends MessageDialog {

	public UnderTransferDialog(RootStage rootStage) {
		super(rootStage, LocalizeHolder.INSTANCE.getText("model_change_18"),
				LocalizeHolder.INSTANCE.getText("model_change_19"));
	}

	@Override
	protected void showContent(String contentString) {
		// A 1024 by 256 texture with wrapping at 630 pixels leaves room for a message of several
		// lines.
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		content.setText(contentString, 27, 0, Color.BLACK, 630);
		autoDisposables.add(content);

		content.getColor().a = 0.0f;

		window.addActor(content);

		PositionUtil.setAnchor(content, Align.center, 0, 40);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected void onBack() {
		onOk();
	}
}
