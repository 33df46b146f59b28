/*
 * One entry in the limited lot list. The constructor builds the shop's decoration image and a name
 * label fitted to 256 px. init then sizes the item from those two and adds the decoration, an info
 * button for functional items, the name and, for non-normal rarity, a blinking tilted mark.
 * Construction must finish before init, since calcWidth reads sizes the constructor set. dispose
 * releases only the name text.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.limited.LimitedLotScene;
import com.quatera.moo.scene.limited.model.LimitedItemModel;

public class LimitedItem extends AbstractComponent {
	private final RootStage rootStage;
	public final LimitedItemModel model;
	private final LimitedLotScene.LimitedItemCallback callback;
	private final TextObject name;
	private Actor deco;
	public LimitedInfoButton button;
    public LimitedItem(RootStage rootStage, LimitedItemModel model, LimitedLotScene.LimitedItemCallback callback) {
		this.rootStage = rootStage;
		this.model = model;
		this.callback = callback;
		try {
			this.deco = DecoImage.create(rootStage.assetManager, model.shop.id);
		} catch(NullPointerException e) {
			this.deco = new Actor();
			this.deco.setSize(200, 200);
			Logger.debug("null:  " + model.shop.name_ja);
		}
		// After this, width times scaleX equals the width before the call, so the checks below on
		// height times scale read the displayed size.
		deco.setSize(deco.getWidth()/deco.getScaleX(), deco.getHeight()/deco.getScaleY());
		// Caps the displayed height: a height of 300 at scale 1 against a cap of 200 gives scale
		// 0.667.
		if(LimitedLotScene.MAX_DECO_HEIGHT < deco.getHeight()*deco.getScaleY()) {
			deco.setScale(LimitedLotScene.MAX_DECO_HEIGHT/deco.getHeight());
		}
		int maxWidth = 256;
		this.name = new TextObject(rootStage, maxWidth, 64);
		name.setFont(1);
		int fontSize = 24;
		int[] set = name.setText(model.shop.getName(rootStage.gameData.sessionData.lang), fontSize, 0, Color.WHITE, -1);
		// shrink the font until the name fits
		while(maxWidth < set[0] && 0 < --fontSize) {
			set = name.setText(model.shop.getName(rootStage.gameData.sessionData.lang), fontSize, 0, Color.WHITE, -1);
		}
		name.setSize(set[0], set[1]);
    }
	@Override
	public void init() {
		setSize(calcWidth(), LimitedLotScene.ITEM_HEIGHT);
		setScale(.96f);
		addActor(deco);
		PositionUtil.setAnchor(deco, Align.bottom, 0, 70);
		if(model.isFunctional()) {
			button = new LimitedInfoButton(rootStage) {
				@Override
				public void onClick() {
					LimitedItem.this.callback.onClickInfo(LimitedItem.this);
				}};
			button.se = "se/ok_mes.wav";
			button.setDefaultScale(0.66f);
			button.setSize(65, 90);
			PositionUtil.setCenter(button.imageGroup, 0, 0);
			// The touch area is the whole item plus 30 px on each axis, centered on the button.
			button.setTouchSize(getWidth()+30, getHeight()+30);
			PositionUtil.setCenter(button.touchArea, 0, 0);
			addActor(button);
			// Shifting right by half the name width plus half the button width puts the button
			// against the name's right edge; calcWidth reserves 65 px for it.
			PositionUtil.setAnchor(button, Align.bottom, this.name.getWidth()/2+button.getWidth()/2, 20);
		}
		addActor(name);
		PositionUtil.setAnchor(name, Align.bottom, 0, 10);
		if(model.rarity != LimitedItemModel.Rarity.NORMAL) {
			Group rareMark = new Group();
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
			if(atlas.findRegion(model.getRareIconImageKey(rootStage)) != null) {
				AtlasImage markBase = new AtlasImage(atlas.findRegion(model.getRareIconImageKey(rootStage)));
				rareMark.setSize(markBase.getWidth()*markBase.getScaleX(), markBase.getHeight()*markBase.getScaleY());
				rareMark.addActor(markBase);
				PositionUtil.setCenter(markBase, 0, 0);
				// One blink cycle lasts 2 s: shown for 0.8, fading out for 0.4, hidden for 0.4,
				// fading in for 0.4.
				markBase.addAction(Actions.forever(Actions.sequence(Actions.delay(0.8f), Actions.fadeOut(0.4f),Actions.delay(0.4f), Actions.fadeIn(0.4f))));
			}
			KiraEffectObject kiraEffectObject = new KiraEffectObject(rootStage.assetManager);
			kiraEffectObject.setScale(0.7f);
			rareMark.addActor(kiraEffectObject);
			PositionUtil.setCenter(kiraEffectObject, 0, 0);
			rareMark.setScale(0.66f);
			rareMark.setRotation(15);
			addActor(rareMark);
			PositionUtil.setAnchor(rareMark, Align.topLeft, -30, -25);
		}
	}
	@Override
	public void dispose() {
		name.dispose();
	}
	private float calcWidth() {
		float buttonWidth = 0;
		if(model.isFunctional()) {
			buttonWidth = 65;
		}
		return Math.max(deco.getWidth()*deco.getScaleX(), name.getWidth()+buttonWidth);
	}

}
