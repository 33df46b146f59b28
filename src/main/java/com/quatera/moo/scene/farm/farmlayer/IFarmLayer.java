package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;

/**
 * A map that holds decorations and walking characters: the valley (FarmLayer) or an island layer.
 * StoryManager and TileUtil work through this type.
 */
public interface IFarmLayer {
	void refresh();

	void updateFarmChara();

	FarmScene getFarmScene();

	Array<FarmChara> getFarmCharas();

	PositionUtil.PositionCalculator getPositionCalculator();

	void setFarmScale(float beforeScale, float scale, float scrollX, float scrollY);

	/**
	 * Exclusive numbers of the deco animations that run now; a chara animation with one of these
	 * numbers must not start.
	 */
	IntSet getCurrentExclusiveLockedAnimationNumbers();
}
