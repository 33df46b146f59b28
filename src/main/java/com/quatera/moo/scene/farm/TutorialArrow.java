package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.RootStage;

/**
 * Bobbing arrow that points down at what the player should tap during a tutorial. Its bottom is
 * the tip, so callers place it with Align.bottom.
 */
public class TutorialArrow extends Group {
	public TutorialArrow(RootStage rootStage) {
		setTouchable(Touchable.disabled);
		final TextureAtlas atlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
		final AtlasImage arrow = new AtlasImage(atlas.findRegion("tutorial_arrow"));
		setSize(arrow.getWidth(), arrow.getHeight());
		addActor(arrow);
		setOrigin(Align.bottom);
		arrow.addAction(Actions.forever(Actions.sequence(
				Actions.moveBy(0, 20, 0.4f, Interpolation.sineOut),
				Actions.moveBy(0, -20, 0.4f, Interpolation.sineIn))));
	}
}
