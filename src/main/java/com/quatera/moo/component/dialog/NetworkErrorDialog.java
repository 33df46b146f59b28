/*
 * Mini message dialog with the localized system_1 title and system_2 body. Its OK button only
 * closes it. The body is re-laid out after the base rendering as top-left aligned text wrapped at
 * 630 and scaled to 75%.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;

public class NetworkErrorDialog extends MessageDialog {
	public NetworkErrorDialog(RootStage rootStage) {
		super(rootStage,
				LocalizeHolder.INSTANCE.getText("system_1"),
				LocalizeHolder.INSTANCE.getText("system_2"), true);
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);
	}

	@Override
	protected void showTitle(String text) {
		super.showTitle(text);
	}

	@Override
	protected void showContent(String text) {
		super.showContent(text);
		// This replaces the text settings applied by super.showContent with size 27, top-left
		// alignment and a 630 wrap width.
		content.setText(text, 27f, TextRenderer.ALIGN_TOP | TextRenderer.ALIGN_LEFT, Color.BLACK, 630);
		content.setScale(0.75f);
		PositionUtil.setCenter(content, 170, -40);
	}

	@Override
	public void onOk() {

	}
}
