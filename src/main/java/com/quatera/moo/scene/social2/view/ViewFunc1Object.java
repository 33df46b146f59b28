/*
 * Draws a crop plot in a viewed farm. Instead of its usual deco image, it shows a growth-stage
 * sprite for the planted item and a sparkle effect once the crop is ready. It re-evaluates the
 * stage every half second.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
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
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc1Object extends DecoObject {
	public Actor landLayerObject = null;

	KiraEffectObject kira;

	public ViewFunc1Object(RootStage rootStage, ViewFarmLayer farmLayer, TileData td, DecoImage decoImage) {
		super(rootStage, null, td, decoImage);
		// The base image is hidden; the crop sprite drawn into decoFront stands in for it.
		decoImage.setVisible(false);
		kira = new KiraEffectObject(rootStage.assetManager);
		addActor(kira);
		PositionUtil.setAnchor(kira, Align.bottom, 0, 0);
		kira.setScale(0.66f);
		kira.setVisible(false);

		// Repeats forever so the displayed stage keeps up with the clock without any outside
		// trigger.
		RepeatAction animeSequence = Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		})));
		this.addAction(animeSequence);
	}

	@Override
	public void refresh() {
		// Cleared first so each refresh leaves at most one crop sprite.
		decoFront.clearChildren();
		// An item_id of 0 or less means nothing is planted, so no sprite is drawn and the sparkle
		// is hidden.
		if (0 < td.item_id) {
			int state = 1;
			long time = System.currentTimeMillis() - td.set_time;
			Item item = ItemHolder.INSTANCE.findById(td.item_id);
			int hatakeTime = item.required_sec * 1000;
			// Stage comes from elapsed milliseconds: with required_sec 60, an elapsed 20000 gives
			// 1, 40000 gives 2 (past half of 60000), and 60000 or more gives 3.
			if (hatakeTime <= time) {
				state = 3;
			} else if (hatakeTime / 2 < time) {
				state = 2;
			}
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CROP);
			// For item 5 at stage 2 the region name is item5-crop2. If the atlas lacks it, nothing
			// is drawn, yet the sparkle still follows the stage.
			String spName = "item" + td.item_id + "-crop" + state;
			TextureAtlas.AtlasRegion sp = atlas.findRegion(spName);
			if (sp != null) {
				AtlasImage crop = new AtlasImage(sp);
				crop.setScale(DecoImage.BASE_SCALE);
				decoFront.addActor(crop);
				PositionUtil.setAnchor(crop, Align.bottom, 0, 0);
			}
			kira.setVisible(state == 3);
		} else {
			if (kira != null) {
				kira.setVisible(false);
			}
		}
	}

	@Override
	public void setTilePosition(int plotX, int plotY) {
		super.setTilePosition(plotX, plotY);
		if (landLayerObject != null) {
			// Keeps the separate land actor aligned with this object whenever the tile moves.
			landLayerObject.setPosition(getX(), getY());
		}
	}
}
