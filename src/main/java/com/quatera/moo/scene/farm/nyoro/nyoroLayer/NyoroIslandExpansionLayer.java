package com.quatera.moo.scene.farm.nyoro.nyoroLayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.farm.farmlayer.ExpansionLayer;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;

/**
 * Marks the island areas that can still be opened: a sign at each locked area's board position,
 * which the island finds under a tap (findBoard).
 */
public class NyoroIslandExpansionLayer extends Group implements Disposable {
	private final AssetManager assetManager;

	public NyoroIslandExpansionLayer(AssetManager assetManager, GameData gameData) {
		this.assetManager = assetManager;
		setTouchable(Touchable.disabled);
		refresh(gameData);
	}

	public void refresh(GameData gameData) {
		clearChildren();
		for (final IslandArea area : IslandAreaHolder.INSTANCE.findIslandExpansionAreas()) {
			if (NyoroIslandLogic.isOpenedArea(gameData, area)) continue;
			if (area.board_position == null || area.board_position.length < 2) continue;
			ExpansionLayer.addBoard(this, area, PositionUtil.getNyoroIslandPosition(area.board_position[0], area.board_position[1]));
		}
	}

	/**
	 * The locked area whose board lies under the point (this layer's coordinates), or null.
	 */
	public IslandArea findBoard(float x, float y) {
		return (IslandArea) ExpansionLayer.findBoard(this, x, y);
	}

	@Override
	public void dispose() {
		clearChildren();
	}
}
