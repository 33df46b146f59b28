package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.deco.Effect3Interface;
import com.quatera.moo.component.deco.Effect4Interface;
import com.quatera.moo.component.deco.StaticDecoImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.social2.view.valley.ViewDecoObject;
import com.quatera.moo.scene.social2.view.valley.ViewFarmLayer;
import com.quatera.moo.scene.social2.view.valley.ViewFunc1Object;
import com.quatera.moo.scene.social2.view.valley.ViewFunc2Object;
import com.quatera.moo.scene.social2.view.valley.ViewFunc3Object;
import com.quatera.moo.scene.social2.view.valley.ViewFunc4Object;
import com.quatera.moo.scene.social2.view.valley.ViewStaticDecoObject;

/**
 * A decoration placed on a map tile. The group covers the deco's footprint (size x size tiles) and
 * its bottom centre sits on the bottom vertex of the anchor tile; xy is that point in local
 * coordinates, where the image (and decoFront, drawn over it) are anchored.
 */
public class DecoObject extends Group {
	protected final RootStage rootStage;
	protected final IFarmLayer farmLayer;
	public final TileData td;
	public final Shop shop;
	public final FunctionDeco func;
	public final DecoImage decoImage;
	/** Sprites drawn over the image (crops of a field, ...). */
	public final Group decoFront = new Group();
	protected final float[] xy = new float[2];
	protected float baseScale;

	public DecoObject(RootStage rootStage, IFarmLayer farmLayer, TileData td, DecoImage decoImage) {
		this.rootStage = rootStage;
		this.farmLayer = farmLayer;
		this.td = td;
		this.decoImage = decoImage;
		this.shop = ShopHolder.INSTANCE.findById(td.id);
		this.func = decoImage.func;
		final int size = shop.size;
		setSize(size * PositionUtil.MoominValley.GRID_W, size * PositionUtil.MoominValley.GRID_H);
		xy[0] = getWidth() / 2f;
		xy[1] = 0;
		addActor(decoImage);
		addActor(decoFront);
		decoFront.setSize(getWidth(), getHeight());
		decoFront.setTouchable(Touchable.disabled);
		decoImage.setPosition(xy[0], xy[1], Align.bottom);
		baseScale = decoImage.getScaleX();
		setTouchable(Touchable.childrenOnly);
	}

	/**
	 * Builds the deco of a tile of the player's own map: fields get a Func1Object, function decos
	 * of types 2, 3 and 4 a Func2Object, Func3Object or Func4Object, decos with a tap or chara
	 * animation (effect 3, 4) an EffectDecoObject, all others a plain DecoObject.
	 */
	public static DecoObject createDecoObject(RootStage rootStage, IFarmLayer farmLayer, TileData data) {
		final DecoImage decoImage = DecoImage.create(rootStage.assetManager, data.id);
		final DecoObject deco;
		if (decoImage.func != null && decoImage.func.function_type == 1) {
			deco = new Func1Object(rootStage, farmLayer, data, decoImage);
		} else if (decoImage.func != null && decoImage.func.function_type == 2) {
			deco = new Func2Object(rootStage, farmLayer, data, decoImage);
		} else if (decoImage.func != null && decoImage.func.function_type == 3) {
			deco = new Func3Object(rootStage, farmLayer, data, decoImage);
		} else if (decoImage.func != null && decoImage.func.function_type == 4) {
			deco = new Func4Object(rootStage, farmLayer, data, decoImage);
		} else if (decoImage instanceof Effect3Interface || decoImage instanceof Effect4Interface) {
			deco = new EffectDecoObject(rootStage, farmLayer, data, decoImage);
		} else {
			deco = new DecoObject(rootStage, farmLayer, data, decoImage);
		}
		deco.setFlip(data.is_flip);
		return deco;
	}

	/**
	 * Builds the deco of a tile of another player's farm; function decos show that player's state.
	 */
	public static DecoObject createViewDecoObject(RootStage rootStage, ViewFarmLayer farmLayer, TileData data, GameData gameData) {
		final DecoImage decoImage = DecoImage.create(rootStage.assetManager, data.id);
		final DecoObject deco;
		final int functionType = decoImage.func != null ? decoImage.func.function_type : 0;
		switch (functionType) {
			case 1:
				deco = new ViewFunc1Object(rootStage, farmLayer, data, decoImage);
				break;
			case 2:
				deco = new ViewFunc2Object(rootStage, farmLayer, data, gameData, decoImage);
				break;
			case 3:
				deco = new ViewFunc3Object(rootStage, farmLayer, data, gameData, decoImage);
				break;
			case 4:
				deco = new ViewFunc4Object(rootStage, farmLayer, data, gameData, decoImage);
				break;
			default:
				if (decoImage instanceof StaticDecoImage) {
					deco = new ViewStaticDecoObject(rootStage, farmLayer, data, decoImage);
				} else {
					deco = new ViewDecoObject(rootStage, farmLayer, data, decoImage);
				}
				break;
		}
		deco.setFlip(data.is_flip);
		return deco;
	}

	public void setTilePosition(int tx, int ty) {
		final float[] pos;
		if (farmLayer != null) {
			pos = farmLayer.getPositionCalculator().getPosition(tx, ty);
		} else {
			pos = PositionUtil.getFarmPosition(tx, ty);
		}
		setPosition(pos[0], pos[1], Align.bottom);
	}

	public void setFlip(boolean flip) {
		td.is_flip = flip;
		decoImage.setFlip(flip);
	}

	/**
	 * For a deco whose state follows the clock: a hidden sparkle at its foot (shown when done) and
	 * a refresh every half second.
	 */
	protected KiraEffectObject addKiraAndClock() {
		final KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
		addActor(kira);
		PositionUtil.setAnchor(kira, Align.bottom, 0, 0);
		kira.setScale(0.66f);
		kira.setVisible(false);
		addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}))));
		return kira;
	}

	/**
	 * Hands the tile's finished crop or product to the warehouse (FarmLogic.receiveProduct) and
	 * empties the tile.
	 */
	protected void takeProduct() {
		farmLayer.getFarmScene().farmLogic.receiveProduct(ItemHolder.INSTANCE.findById(td.item_id));
		td.item_id = 0;
		td.set_time = 0;
		rootStage.gameData.sessionData.isModifySaveData = true;
		refresh();
	}

	/** Brings the look up to date with the game data; plain decos have no state. */
	public void refresh() {
	}

	/** Short bounce of the image when the deco is tapped. */
	public void startTouchAnime() {
		decoImage.clearActions();
		decoImage.setScale(baseScale);
		decoImage.addAction(Actions.sequence(
				Actions.scaleTo(baseScale * 1.1f, baseScale * 1.1f, 0.1f, Interpolation.circle),
				Actions.scaleTo(baseScale, baseScale, 0.1f, Interpolation.circle)));
	}

	/** Called when the deco is tapped on the player's own farm. */
	public void onTap() {
		startTouchAnime();
	}
}
