/*
 * Places a fixed decoration in a viewed farm and plays a short bounce on it when touched.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewStaticDecoObject extends DecoObject {

	public ViewStaticDecoObject(RootStage rootStage, ViewFarmLayer farmLayer, TileData td, DecoImage decoImage) {
		super(rootStage, null, td, decoImage);
		// With transform off, the group's own scale and rotation are not applied when drawing its
		// children.
		this.setTransform(false);
		// Captured once so the touch animation always settles back to the image's starting scale.
		this.baseScale = decoImage.getScaleX();
	}

	@Override
	public void setTilePosition(int plotX, int plotY) {
		PositionUtil.getFarmPosition(xy, plotX, plotY);
		setPosition(xy[0], xy[1], Align.bottom);
		// Only for grid_position 1 is the image shifted down by half the gap between its height
		// and the footprint: height 200 and size 2 give a footprint of 84, so the offset is -58.
		float offsetY = shop.grid_position == 1 ? -(decoImage.getHeight() - shop.size * 60 * 0.7f) / 2 : 0;
		decoImage.setPosition(xy[0], xy[1] + offsetY, Align.bottom);
	}

	@Override
	public void startTouchAnime() {
		// A bottom origin makes the 1.1 times bounce grow upward from the base; the whole bounce
		// lasts 0.2 seconds.
		decoImage.setOrigin(Align.bottom);
		decoImage.addAction(Actions.sequence(
				Actions.scaleTo(baseScale * 1.1f, baseScale * 1.1f, 0.1f, Interpolation.circle),
				Actions.scaleTo(baseScale, baseScale, 0.1f, Interpolation.circle)
				));
	}
}
