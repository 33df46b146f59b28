/*
 * Displays the adventure map stretched to the game width and converts map coordinates into
 * positions on that image.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.RootStage;

public class AdventureBg extends AtlasImage {
	private static final float ADVENTURE_MAP_SCALE = 0.43f;

	public AdventureBg() {
		super(0, 0);
	}

	public void init(RootStage rootStage) {
		TextureAtlas atlas = rootStage.assetManager.get("image/adventure_map.txt", TextureAtlas.class);
		updateAtlasRegion(atlas.findRegion("adventure_map"));
		float scale = RootStage.GAME_WIDTH / getWidth();
		setScale(getScaleX() * scale);
	}

	/**
	 * Map units are image pixels divided by 0.43, with y counted downward, so y is flipped against
	 * height/0.43. For example, with a ratio of 0.5 and a flipped height of 2000, point (100, 400)
	 * becomes (50, 800).
	 */
	Vector2 toScreenPosition(int[] map_position) {
		float ratio = getRatio();
		float x = map_position[0] * ratio;
		float height = getHeight() / ADVENTURE_MAP_SCALE;
		float y = (height - map_position[1]) * ratio;
		return new Vector2(x, y);
	}

	float getRatio() {
		return RootStage.GAME_WIDTH * ADVENTURE_MAP_SCALE / getWidth();
	}

}
