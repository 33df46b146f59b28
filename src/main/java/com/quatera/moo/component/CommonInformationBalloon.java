/*
 * Shows a message inside the common info window image, which gets a drop shadow. The component
 * takes the window's size, and the text is centred 25 units above the middle in black. Text can be
 * set in the constructor or replaced later through updateInformationText. The text object must be
 * released through dispose.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class CommonInformationBalloon extends AbstractComponent {
	private final TextObject informationText;

	public CommonInformationBalloon(final RootStage rootStage, final String informationString, final int informationFontSize) {
		informationText = new TextObject(rootStage, 512, 256);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage image = new AtlasImage(atlas.findRegion("common_window_info")) {
			@Override
			public void draw(Batch batch, float alpha) {
				// Draws the shadow first, offset 5 right and 5 down at 66 percent, so the window
				// is painted on top of it.
				ShadowUtils.drawShadow(this, sprite, batch, alpha, 0.66f, 5, -5);
				super.draw(batch, alpha);
			}
		};
		setSize(image.getWidth(), image.getHeight());
		addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		addActor(informationText);
		PositionUtil.setCenter(informationText, 0, 25);

		// Null or empty text leaves the text object blank until updateInformationText is called.
		if (informationString != null && !informationString.isEmpty()) {
			updateInformationText(informationString, informationFontSize);
		}
	}

	@Override public void init() {
	}

	public void updateInformationText(final String informationString, final int informationFontSize) {
		// Font 1 is selected again on every update, so each new text uses the same font whatever
		// was set before.
		informationText.setFont(1);
		informationText.setText(informationString, informationFontSize, 0, Color.BLACK, 350);
	}

	@Override
	public void dispose() {
		informationText.dispose();
	}
}
