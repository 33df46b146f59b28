/*
 * Abstract base for dialogs with a single OK button. init builds the button from the common atlas
 * with a localized OK label. A click runs the subclass's onOk and then closes the scene. The
 * three-argument constructor uses the full-size window.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;

public abstract class MessageDialog extends CommonMessageDialog {
	public MessageDialog(RootStage rootStage, String title, String content) {
		this(rootStage, title, content, false);
	}

	public MessageDialog(RootStage rootStage, String title, String content, boolean isMiniWindow) {
		super(rootStage, title, content, isMiniWindow);
	}

	/**
	 * okButton and label are created in init and stay null until then. They are public, so
	 * subclasses can restyle them after super.init.
	 */
	public CommonButton okButton;
	public TextObject label;

	@Override
	protected void init(Group parent) {
		super.init(parent);
		okButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				// onOk runs before closeScene, so subclass work happens while the dialog is still
				// open.
				onOk();
				closeSe = null;
				closeScene();
			}
		};
		window.addActor(okButton);
		okButton.setScale(0.66f);
		PositionUtil.setAnchor(okButton, Align.bottom, 0, 70);

		// The atlas must already be loaded under this name, because AssetManager.get throws for an
		// asset that is not loaded.
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
		AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_icon_base4"));
		okButton.imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		label = new TextObject(rootStage, 256, 32);
		label.setFont(2);
		String ok = LocalizeHolder.INSTANCE.getText("button_ok", "");
		label.setText(ok, 35, TextRenderer.ALIGN_TOP, Color.BLACK, -1);
		okButton.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);
	}

	public abstract void onOk();

	@Override
	public void dispose() {
		// label is null if the dialog is disposed before init has run.
		if (label != null) {
			label.dispose();
		}
		super.dispose();
	}
}
