package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.framework.PositionUtil;

/**
 * Soil of a field (function type 1) on the land layer, under the crop sprites of its Func1Object.
 * It covers the same footprint as the deco, so both share one position.
 */
public class HatakeImage extends Group {
	private final TileData td;

	public HatakeImage(AssetManager assetManager, TileData td) {
		this.td = td;
		setTouchable(Touchable.disabled);
		final int size = td.getTileSize();
		setSize(size * PositionUtil.MoominValley.GRID_W, size * PositionUtil.MoominValley.GRID_H);
		final FunctionDeco func = FunctionDecoHolder.INSTANCE.findByShopId(td.id);
		// The field's soil is the function deco's default image.
		if (func != null && func.default_asset_file1 != null) {
			final TextureAtlas atlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
			final TextureAtlas.AtlasRegion region = atlas.findRegion(func.default_asset_file1.toLowerCase().replace(".png", ""));
			if (region != null) {
				final AtlasImage image = new AtlasImage(region);
				image.setScale(DecoImage.BASE_SCALE);
				addActor(image);
				PositionUtil.setAnchor(image, Align.bottom, 0, 0);
			}
		}
	}

	public void setTilePosition(int tx, int ty) {
		final float[] pos = PositionUtil.getFarmPosition(tx, ty);
		setPosition(pos[0], pos[1], Align.bottom);
	}
}
