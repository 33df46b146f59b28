/*
 * Builds a speech-balloon actor with a localized hint text, used by SearchTab to point at a found
 * user's card. Its size comes from the balloon image and its origin is the bottom centre, so
 * SearchTab's bottom-aligned placement and its pulsing scale both grow upward from that point.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class TapPromptingBalloon extends AbstractComponent {
	private final RootStage rootStage;
	private TextObject textObject;

	public TapPromptingBalloon(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		// Touches pass through the balloon to the user card beneath it.
		setTouchable(Touchable.disabled);
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		AtlasImage balloonImage = new AtlasImage(atlas.findRegion("common_window_info"));
		addActor(balloonImage);

		setSize(balloonImage.getWidth(), balloonImage.getHeight());
		// The size must be set before the origin, since Align.bottom is computed from the current
		// width and height.
		setOrigin(Align.bottom);

		textObject = new TextObject(rootStage, 512, 128);
		textObject.setFont(1);
		textObject.setText(LocalizeHolder.INSTANCE.getText("s_text13"), 28, 0, Color.BLACK, 320);

		addActor(textObject);
		PositionUtil.setAnchor(textObject, Align.center, 0, 30);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The text object is released by hand here as well as by the superclass.
		textObject.dispose();
	}
}
