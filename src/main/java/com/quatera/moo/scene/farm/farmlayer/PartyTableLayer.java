/*
 * Shows a table image at a fixed tile once the party room is unlocked: the second image while a
 * party is ready, the first otherwise. updateGameData clears the layer and rebuilds it on each
 * call, so calling it after a data change keeps the table current.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.party.PartyManager;

/**
 * The party table in front of the house; it is laid while a party is ready to be held.
 */
public class PartyTableLayer extends Group {
	public static final int TABLE_TILE_X = 60;
	public static final int TABLE_TILE_Y = 48;

	private final AssetManager assetManager;

	public PartyTableLayer(AssetManager assetManager) {
		this.assetManager = assetManager;
		setTouchable(Touchable.childrenOnly);
	}

	public void updateGameData(GameData gameData) {
		clearChildren();
		if (!PartyManager.isRoomUnlocked(gameData)) {
			return;
		}
		final TextureAtlas atlas = assetManager.get("image/object.txt", TextureAtlas.class);
		final TextureAtlas.AtlasRegion region = atlas.findRegion(PartyManager.isReady(gameData) ? "party_table2" : "party_table1");
		// A missing atlas region leaves the layer empty instead of adding an image.
		if (region == null) {
			return;
		}
		final AtlasImage table = new AtlasImage(region);
		final float[] pos = PositionUtil.getFarmPosition(TABLE_TILE_X, TABLE_TILE_Y);
		addActor(table);
		// The image's bottom centre is set on the point returned for the table tile.
		table.setPosition(pos[0], pos[1], Align.bottom);
	}
}
