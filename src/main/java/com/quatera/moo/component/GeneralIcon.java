/*
 * Builds a 64x64 icon for one reward kind, choosing its picture by IconType and, for most types,
 * by id. The constructor switches on the type, and exactly one setup method loads a region or deco
 * actor into imageGroup. Each setup method scales that actor by the smaller of the width and
 * height ratios so it fits the box without distortion, then centres it. The constructor then
 * scales imageGroup by defaultScale around its centre. When useShadow is set, draw first paints a
 * black, half-transparent copy of the group shifted down and to the right, then paints the normal
 * icon.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ProfileManager;

public class GeneralIcon extends Group {

	/**
	 * Picks the builder the constructor runs. SHELL, RUBY, XP and TICKET use fixed regions from
	 * the common atlas and ignore id. The other types resolve their image from id.
	 */
	public enum IconType {
		SHELL,
		RUBY,
		XP,
		TICKET,
		ITEM,
		DECO,
		HOME_DECO,
		HOME_BG,
		S_DECO,
		ICON,
	}

	private final RootStage rootStage;
	private final IconType iconType;
	private final float defaultScale;
	private final boolean useShadow;
	private final int id;
	private Actor image;
	/**
	 * Wraps the image so that defaultScale and the shadow offset apply to the group, while the
	 * image keeps its own fit scale.
	 */
	private Group imageGroup = new Group();

	public GeneralIcon(RootStage rootStage, IconType iconType, int id, float defaultScale, boolean useShadow) {
		this.rootStage = rootStage;
		this.iconType = iconType;
		this.defaultScale = defaultScale;
		this.useShadow = useShadow;
		this.id = id;

		// Every setup method reads getWidth and getHeight, so the size must be set before the
		// switch below.
		setSize(64, 64);
		setOrigin(Align.center);

		addActor(imageGroup);
		imageGroup.setSize(getWidth(), getHeight());
		imageGroup.setOrigin(Align.center);

		switch(iconType) {
		case RUBY:
			setupCommon("common_icon_money2");
			break;
		case SHELL:
			setupCommon("common_icon_money1");
			break;
		case XP:
			setupCommon("common_icon_XP");
			break;
		case TICKET:
			setupCommon("common_icon_ticket");
			break;
		case ITEM:
			setupItem(id);
			break;
		case DECO:
			setupDeco(id);
			break;
		case ICON:
			setupIcon(id);
			break;
		case HOME_DECO:
			setupHomeDeco(id);
			break;
		case HOME_BG:
			setupHomeBgDeco(id);
			break;
		case S_DECO:
			setupSquareDeco(id);
			break;
		}

		// This scale multiplies the image's fit scale. An image fitted to 64 pixels at
		// defaultScale 0.5 shows as 32 pixels around the centre origin.
		imageGroup.setScale(defaultScale);
	}

	private void setupCommon(String name) {
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
		final TextureAtlas.AtlasRegion region = commonAtlas.findRegion(name);

		final float width = getWidth();
		final float height = getHeight();
		final float rw = width / region.getRegionWidth();
		final float rh = height / region.getRegionHeight();

		// The smaller ratio makes the whole region fit while keeping its aspect. A 128x96 region
		// gives rw 0.5 and rh about 0.67, so the scale is 0.5 and the image shows as 64x48.
		float fitScale = rw;
		if(rw > rh) {
			fitScale = rh;
		}

		image = new AtlasImage(region);
		imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		image.setScale(fitScale);
	}

	private void setupItem(int id) {
		final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
		final Item item = ItemHolder.INSTANCE.findById(id);
		final TextureAtlas.AtlasRegion region;
		// items of type 12 are drawn with the icon named by item_icon
		if(item != null && item.item_type == Item.ItemType.SP_TICKET) {
			region = itemAtlas.findRegion("item" + item.item_icon);
		} else {
			region = itemAtlas.findRegion("item" + id);
		}

		final float width = getWidth();
		final float height = getHeight();
		final float rw = width / region.getRegionWidth();
		final float rh = height / region.getRegionHeight();

		float fitScale = rw;
		if(rw > rh) {
			fitScale = rh;
		}

		image = new AtlasImage(region);
		imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		image.setScale(fitScale);
	}

	private void setupDeco(int id) {
		DecoImage decoImage = DecoImage.create(rootStage.assetManager, id);
		// Divides out the deco image's own scale to get its unscaled size. A width of 100 at
		// scaleX 2 gives 50. The fit scale set at the end then replaces that original scale.
		final float oWidth = decoImage.getWidth() / decoImage.getScaleX();
		final float oHeight = decoImage.getHeight() / decoImage.getScaleY();
		final float rw = getWidth() / oWidth;
		final float rh = getHeight() / oHeight;

		float fitScale = rw;
		if(rw > rh) {
			fitScale = rh;
		}

		decoImage.setSize(oWidth, oHeight);
		image = decoImage;
		imageGroup.addActor(image);
		PositionUtil.setAnchor(image, Align.center, 0, 0);

		image.setScale(fitScale);
	}

	private void setupIcon(int id) {
		TextureAtlas socialAtlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL_ICON);
		TextureAtlas.AtlasRegion iconRegion = socialAtlas.findRegion("icon" + id);
		// A region that is missing from the social atlas, or an id that ProfileManager reports as
		// disabled, both fall back to the icon9999 region.
		if(iconRegion == null || ProfileManager.isDisabledIcon(id)) {
			iconRegion = socialAtlas.findRegion("icon9999");
		}

		final float width = getWidth();
		final float height = getHeight();
		final float rw = width / iconRegion.getRegionWidth();
		final float rh = height / iconRegion.getRegionHeight();

		float fitScale = rw;
		if(rw > rh) {
			fitScale = rh;
		}

		image = new AtlasImage(iconRegion);
		imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		image.setScale(fitScale);
	}

	private void setupHomeDeco(int id) {
		HomeDecoImage decoImage = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, id);
		final float rw = getWidth() / decoImage.getWidth();
		final float rh = getHeight() / decoImage.getHeight();

		float fitScale = rw;
		if(rw > rh) {
			fitScale = rh;
		}

		image = decoImage;
		imageGroup.addActor(image);
		PositionUtil.setAnchor(image, Align.center, 0, 0);

		image.setScale(fitScale);
	}

	private void setupHomeBgDeco(int id) {
		HomeBgDecoImage decoImage = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, id);
		final float rw = getWidth() / decoImage.getWidth();
		final float rh = getHeight() / decoImage.getHeight();

		float fitScale = rw;
		if(rw > rh) {
			fitScale = rh;
		}

		image = decoImage;
		imageGroup.addActor(image);
		PositionUtil.setAnchor(image, Align.center, 0, 0);

		image.setScale(fitScale);
	}

	private void setupSquareDeco(int id) {
		SquareShop squareShop = SquareShopHolder.INSTANCE.findById(id);
		SquareDecoThumbImage decoImage = new SquareDecoThumbImage(rootStage.assetManager, squareShop.id);
		final float rw = getWidth() / decoImage.getWidth();
		final float rh = getHeight() / decoImage.getHeight();

		float fitScale = rw;
		if(rw > rh) {
			fitScale = rh;
		}

		image = decoImage;
		imageGroup.addActor(image);
		PositionUtil.setAnchor(image, Align.center, 0, 0);

		image.setScale(fitScale);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The shadow pass reuses the real image. It tints the image black at half the parent
		// alpha, draws the whole group once, and then restores it.
		if(useShadow) {
			final float px = imageGroup.getX();
			final float py = imageGroup.getY();
			// Copies the colour before tinting, because setColor would otherwise overwrite the
			// only record of the original tint.
			final Color c = new Color(image.getColor());
			image.setColor(0, 0, 0, 0.5f * parentAlpha);

			// Moves the group 3 pixels right and 3 down, so the shadow peeks out below and to the
			// right of the icon.
			imageGroup.setPosition(px + 3, py - 3);
			super.draw(batch, parentAlpha);
			// The position and colour must be restored before the normal pass below. Otherwise the
			// visible icon would be drawn offset and black.
			imageGroup.setPosition(px, py);

			image.setColor(c);
		}
		super.draw(batch, parentAlpha);
	}

	public Actor getImage() {
		return image;
	}
}
