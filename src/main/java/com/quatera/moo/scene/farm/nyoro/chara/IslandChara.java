package com.quatera.moo.scene.farm.nyoro.chara;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;

/**
 * A character on the nyoro island: a FarmChara placed and sorted on the island grid.
 */
public class IslandChara extends FarmChara {
	public IslandChara(AssetManager assetManager, int charaId) {
		super(assetManager, charaId);
	}

	@Override
	public int sortValue() {
		final int[] tile = PositionUtil.getNyoroIslandTilePosition(getX() + getWidth() / 2f, getY(), 1f);
		return tile[0] + tile[1] - 2;
	}

	@Override
	public void setTilePosition(int tx, int ty) {
		final float[] pos = PositionUtil.getNyoroIslandPosition(tx, ty);
		setPosition(pos[0], pos[1], Align.bottom);
	}
}
