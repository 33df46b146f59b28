/*
 * Draws a translucent white 40 by 60 block, bottom-centred on the tile of one nyoro appearance.
 * The block ignores touches and is hidden if the appearance is already swept. The swept flag is
 * read only here, when the block is built.
 */
package com.quatera.moo.scene.farm.nyoro.nyoroLayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.entity.IslandNyoroAppearancesData;
import com.quatera.moo.framework.PositionUtil;

/**
 * Mark of one nyoro appearance on the island, standing on the appearance's tile until it has
 * been swept.
 */
public class NyoroAroundBarometerImage extends Group {
	public final IslandNyoroAppearancesData.NyoroAppearance appearance;

	public NyoroAroundBarometerImage(IslandNyoroAppearancesData.NyoroAppearance appearance) {
		this.appearance = appearance;
		// Touches pass through the mark to the island underneath.
		setTouchable(Touchable.disabled);
		final FillRectObject mark = new FillRectObject(1f, 1f, 1f, 0.8f);
		mark.setSize(40f, 60f);
		addActor(mark);
		setSize(40f, 60f);
		final float[] pos = PositionUtil.getNyoroIslandPosition(appearance.x, appearance.y);
		setPosition(pos[0], pos[1], Align.bottom);
		setVisible(!appearance.is_sweeped);
	}
}
