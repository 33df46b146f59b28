/*
 * A small round info button that, when clicked, opens a message dialog over InfoScene showing the
 * localized text stored under messageKey.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.info.InfoScene;

public class InfoButton extends RoundButton {

	private final InfoScene infoScene;
	private final String messageKey;

	public InfoButton(RootStage rootStage, final InfoScene infoScene, final String messageKey) {
		super(rootStage);
		this.infoScene = infoScene;
		this.messageKey = messageKey;
	}

	@Override
	public void init() {
		super.init();
		TextureAtlas infoAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		// Shrinks the whole button to 0.3, while the two images inside are each set to a scale of
		// 2.
		setScale(0.3f);

		AtlasImage baseParent = new AtlasImage(infoAtlas.findRegion("common_icon_info")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before the image itself, so it appears underneath it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		baseParent.setScale(2f);
		imageGroup.addActor(baseParent);
		PositionUtil.setCenter(baseParent, 0, 0);

		// The "i" mark is stacked on top of the base image, and both are centred on the same
		// point.
		AtlasImage atlasImage = new AtlasImage(infoAtlas.findRegion("common_icon_i"));
		atlasImage.setScale(2f);
		imageGroup.addActor(atlasImage);
		PositionUtil.setCenter(atlasImage, 0, 0);
	}

	@Override
	public void onClick() {
		String message = LocalizeHolder.INSTANCE.getText(messageKey);
		MessageDialog md = new MessageDialog(rootStage, "", message, true) {
			@Override
			public void onOk() {
				// Pressing OK only closes the dialog.
				closeScene();
			}

			@Override
			protected void showContent(String text) {
				super.showContent(text);
				// After the default layout, centres the content's origin and moves the content up
				// by 25.
				content.setOrigin(Align.center);
				content.moveBy(0, 25);
			}
		};
		md.showScene(infoScene);
	}
}
