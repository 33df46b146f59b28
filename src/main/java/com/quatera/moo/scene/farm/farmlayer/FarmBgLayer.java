/*
 * Rebuilds its ground images only when the land type changes. updateGameData reads the current
 * land type from the game data. setLandType then clears the children and adds one image per ground
 * entry of the expansion map. Each image is the region named by the entry's set_asset number in
 * that land's atlas, placed with its bottom at the farm position of its set_position tile. Entries
 * with no matching region are skipped.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.ExpansionMap;
import com.quatera.moo.entity.staticdata.ExpansionMapHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.scene.farm.FarmLogic;

/**
 * Ground of the valley: the ground pieces of the expansion map, drawn from the background atlas of
 * the current land (BG normal, BG2 snow, BG3 autumn).
 */
public class FarmBgLayer extends Group implements Disposable {
	private final AssetManager assetManager;
	private final FarmLogic farmLogic;
	private ChangeLandManager.LandType landType;

	public FarmBgLayer(AssetManager assetManager, FarmLogic farmLogic) {
		this.assetManager = assetManager;
		this.farmLogic = farmLogic;
		setTouchable(Touchable.disabled);
	}

	public void updateGameData(GameData gameData) {
		setLandType(ChangeLandManager.getCurrentLandType(gameData));
	}

	public void setLandType(ChangeLandManager.LandType landType) {
		// The same type returns at once, so repeated updateGameData calls cost nothing. landType
		// starts null, so the first call always builds.
		if (this.landType == landType) {
			return;
		}
		this.landType = landType;
		clearChildren();
		// AssetManager.get throws if the atlas is not loaded yet, so the chosen background atlas
		// must be loaded before this call.
		final TextureAtlas atlas = assetManager.get(getAtlasName(landType), TextureAtlas.class);
		for (ExpansionMap ground : ExpansionMapHolder.INSTANCE.findGround()) {
			final TextureAtlas.AtlasRegion region = atlas.findRegion(Integer.toString(ground.set_asset));
			if (region == null) {
				continue;
			}
			final AtlasImage image = new AtlasImage(region);
			final float[] pos = PositionUtil.getFarmPosition(ground.set_position[0], ground.set_position[1]);
			addActor(image);
			image.setPosition(pos[0], pos[1], Align.bottom);
		}
	}

	/**
	 * Any type other than SNOW or AUTUMN falls through to the normal BG atlas.
	 */
	static String getAtlasName(ChangeLandManager.LandType landType) {
		switch (landType) {
			case SNOW:
				return TextureAtlasConstants.BG2;
			case AUTUMN:
				return TextureAtlasConstants.BG3;
			case NORMAL:
			default:
				return TextureAtlasConstants.BG;
		}
	}

	@Override
	public void dispose() {
		clearChildren();
		// Resetting landType to null makes the next setLandType call rebuild, whatever type it is
		// given.
		landType = null;
	}
}
