/*
 * Builds a 64x64 icon for one item id from the item atlas, with an optional drop shadow. The
 * public factories call the private constructors, which put an image group scaled by the caller's
 * scale at the centre and a fitted image at the group's centre. The region is named after
 * item_icon for SP_TICKET items and after the id for all others. An id unknown to ItemHolder
 * throws instead of producing an empty icon.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.ShadowUtils;

public class GeneralItemIcon extends Group {

	public static final float WIDTH = 64f;
	public static final float HEIGHT = 64f;

	/**
	 * Passes alpha 0 and offset 0 through the other constructor, so this icon draws with no
	 * shadow.
	 */
	public static GeneralItemIcon create(AssetManager am, int itemId, float scale) {
		return new GeneralItemIcon(am, itemId, scale);
	}

	public static GeneralItemIcon create(AssetManager am, int itemId, float scale, float alpha, float offset) {
		return new GeneralItemIcon(am, itemId, scale, alpha, offset);
	}

	private final Group imageGroup;
	private final Actor image;

	private GeneralItemIcon(AssetManager am, int itemId, float scale) {
		this(am, itemId, scale, 0f, 0f);
	}

	private GeneralItemIcon(AssetManager am, int itemId, float scale, float alpha, float offset) {
		setSize(WIDTH, HEIGHT);

		// createImageGroup sizes the group from getWidth and getHeight. It must therefore run
		// after setSize, or the group would be 0x0.
		imageGroup = createImageGroup(scale);
		addActor(imageGroup);
		PositionUtil.setCenter(imageGroup, 0f, 0f);

		image = createImage(am, itemId, alpha, offset);
		imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0f, 0f);
	}

	private Group createImageGroup(float scale) {
		final Group imageGroup = new Group();
		imageGroup.setSize(getWidth(), getHeight());
		imageGroup.setScale(scale);
		return imageGroup;
	}

	private AtlasImage createImage(AssetManager am, int itemId, float shadowAlpha, float offset) {
		final TextureAtlas.AtlasRegion region = getRegion(am, itemId);
		final AtlasImage image = new ShadowedAtlasImage(region, shadowAlpha, offset);
		final float fitScale = getFitScale(region);
		image.setScale(fitScale);
		return image;
	}

	private TextureAtlas.AtlasRegion getRegion(AssetManager am, int itemId) {
		final String regionName = getRegionName(itemId);
		final TextureAtlas itemAtlas = am.get(TextureAtlasConstants.ITEM);
		return itemAtlas.findRegion(regionName);
	}

	private String getRegionName(int itemId) {
		final Item item = ItemHolder.INSTANCE.findById(itemId);
		if(item == null) {
			// Fails fast on an unknown item id, so a missing item never reaches the atlas lookup.
			throw new IllegalArgumentException("id: " + itemId + " not found.");
		}
		return "item"
				+ ((item.item_type == Item.ItemType.SP_TICKET) ? item.item_icon : itemId);
	}

	private float getFitScale(TextureAtlas.AtlasRegion region) {
		final float fitScaleWidth = getWidth() / region.getRegionWidth();
		final float fitScaleHeight = getHeight() / region.getRegionHeight();
		// Returns the smaller ratio so the region fits inside 64x64. For a 32x128 region the
		// ratios are 2 and 0.5, so the scale is 0.5.
		return fitScaleWidth < fitScaleHeight ? fitScaleWidth : fitScaleHeight;
	}

	private static class ShadowedAtlasImage extends AtlasImage {

		private final float shadowAlpha;
		private final float shadowOffset;

		public ShadowedAtlasImage(TextureAtlas.AtlasRegion region, float shadowAlpha, float shadowOffset) {
			super(region);
			this.shadowAlpha = shadowAlpha;
			this.shadowOffset = shadowOffset;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// An alpha of exactly 0 skips the shadow. An offset of o draws the shadow o pixels
			// right and o pixels down.
			if(shadowAlpha != 0){
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
						shadowAlpha,
						shadowOffset, -shadowOffset);
			}
			super.draw(batch, parentAlpha);
		}
	}
}
