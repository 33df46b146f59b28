package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.ProductChoice;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;

/**
 * A field (function type 1) of the player's own farm. Its soil is a HatakeImage on the land layer
 * (landLayerObject); this object draws the crop of the planted item by growth stage and sparkles
 * when the crop is ripe. A tap on an empty field offers the crops to plant, on a ripe one harvests it.
 */
public class Func1Object extends DecoObject {
	public Actor landLayerObject = null;

	private final KiraEffectObject kira;

	public Func1Object(RootStage rootStage, IFarmLayer farmLayer, TileData tileData, DecoImage decoImage) {
		super(rootStage, farmLayer, tileData, decoImage);
		decoImage.setVisible(false);
		// The image is hidden and the soil takes no touch: the field takes taps on its own footprint.
		setTouchable(Touchable.enabled);

		// The growth stage follows the clock, so it is checked again every half second.
		kira = addKiraAndClock();
		refresh();
	}

	/** 1: planted, 2: half grown, 3: ripe; 0 when nothing is planted. */
	public int getGrowthStage() {
		if (td.item_id <= 0) {
			return 0;
		}
		final Item item = ItemHolder.INSTANCE.findById(td.item_id);
		final long elapsed = System.currentTimeMillis() - td.set_time;
		final long total = item.required_sec * 1000L;
		if (elapsed >= total) {
			return 3;
		} else if (elapsed <= total / 2) {
			return 1;
		}
		return 2;
	}

	@Override
	public void refresh() {
		decoFront.clearChildren();
		final int stage = getGrowthStage();
		if (stage > 0) {
			final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CROP, TextureAtlas.class);
			final TextureAtlas.AtlasRegion region = atlas.findRegion("item" + td.item_id + "-crop" + stage);
			if (region != null) {
				final AtlasImage image = new AtlasImage(region);
				image.setScale(DecoImage.BASE_SCALE);
				decoFront.addActor(image);
				PositionUtil.setAnchor(image, Align.bottom, 0, 0);
			}
		}
		kira.setVisible(stage == 3);
	}

	@Override
	public void onTap() {
		final FarmScene farmScene = farmLayer.getFarmScene();
		if (td.item_id <= 0) {
			farmScene.contentLayer.addActor(new ProductChoice(rootStage, FarmLogic.findProducts(rootStage.gameData, func), null, new ProductChoice.Listener() {
				@Override
				public void onChoose(Item item) {
					if (farmScene.farmLogic.takeIngredients(item)) {
						plant(item.id, System.currentTimeMillis());
					}
				}

				@Override
				public void onUpgrade() {
				}
			}));
		} else if (getGrowthStage() == 3) {
			takeProduct();
		} else {
			startTouchAnime();
		}
	}

	private void plant(int itemId, long time) {
		td.item_id = itemId;
		td.set_time = time;
		rootStage.gameData.sessionData.isModifySaveData = true;
		refresh();
	}

	@Override
	public void setTilePosition(int tx, int ty) {
		super.setTilePosition(tx, ty);
		if (landLayerObject != null) {
			landLayerObject.setPosition(getX(), getY());
		}
	}

	@Override
	public boolean remove() {
		// The soil on the land layer goes with the field.
		if (landLayerObject != null) {
			landLayerObject.remove();
		}
		return super.remove();
	}
}
