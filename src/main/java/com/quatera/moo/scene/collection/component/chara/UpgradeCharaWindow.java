/*
 * Builds the popup shown when an upgraded character is obtained. A ribbon with a drop shadow sits
 * at the window's top and carries a localized line built from the character's name and status
 * name. Below it, a centered block stacks the roulette background, base, a sparkle effect and the
 * character image, scaled to fit the window width. All content is built in init from the chara
 * field that the constructor stores.
 */
package com.quatera.moo.scene.collection.component.chara;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;

/**
 * 昇格キャラ獲得のウィンドウ
 */
public class UpgradeCharaWindow extends CommonWindow {
	/**
	 * Passed to CharaImage together with the character; this window always uses this one value.
	 */
	private static final int STANDING = 6;
	private final Chara chara;

	public UpgradeCharaWindow(RootStage rootStage, Chara chara) {
		super(rootStage);
		this.chara = chara;
	}

	@Override
	protected void init(Group root) {
		super.init(root);

		Group ribbonGroup = new Group();

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion ribbonRegion = commonAtlas.findRegion("common_window_ribon");
		AtlasImage ribbon = new AtlasImage(ribbonRegion) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before the sprite so it lies underneath: 55% opacity,
				// shifted 5 right and 5 down.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55F, 5, -5);
				super.draw(batch, parentAlpha);
			}
		};

		ribbon.setScale(0.625f);
		// Scaling in scene2d leaves getWidth/getHeight unscaled, so the group is sized from the
		// scaled ribbon (62.5%) to keep anchoring relative to what is actually drawn.
		ribbonGroup.setSize(ribbon.getWidth() * ribbon.getScaleX(), ribbon.getHeight() * ribbon.getScaleY());
		ribbonGroup.addActor(ribbon);
		// Centers the ribbon in its group, lowered by 15.
		PositionUtil.setAnchor(ribbon, Align.center, 0, -15);

		TextObject nameText = new TextObject(rootStage, 512, 128);
		// Registered in autoDisposables so the window can release the text object with its other
		// disposables.
		this.autoDisposables.add(nameText);
		nameText.setFont(1);

		String charaName = chara.getName(rootStage.gameData.sessionData.lang);
		String charaStatusName = CollectionManager.getCharaStatusName(rootStage.gameData, chara.id);
		// The "w_get_character" template is filled with the name first and the status name second.
		nameText.setText(LocalizeHolder.INSTANCE.getText("w_get_character",
				charaName,
				charaStatusName
		), 22, 0, Color.BLACK, 300);
		ribbonGroup.addActor(nameText);
		PositionUtil.setCenter(nameText, 0, -10);

		window.addActor(ribbonGroup);
		// Anchored to the window's top edge and raised 50, so the ribbon sticks out above the
		// frame.
		PositionUtil.setAnchor(ribbonGroup, Align.top, 0, 50);

		// キャラ部分
		Group charaGroup = new Group();

        TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
        AtlasImage regionHolderBg = new AtlasImage(textureAtlas.findRegion("roulette_popup_bg"));
        // The background alone defines the block's size, so the scale below is computed from its
        // width.
        charaGroup.setSize(regionHolderBg.getWidth(), regionHolderBg.getHeight());
        charaGroup.addActor(regionHolderBg);
        PositionUtil.setCenter(regionHolderBg, 0, 0);

        AtlasImage regionHolderBase = new AtlasImage(textureAtlas.findRegion("roulette_popup_base"));
        charaGroup.addActor(regionHolderBase);
        PositionUtil.setCenter(regionHolderBase, 0, 0);

        // キラキラ
		KiraEffectObject effect = new KiraEffectObject(rootStage.assetManager);
        effect.setScale(1.5f);
        charaGroup.addActor(effect);
		PositionUtil.setCenter(effect, 0, 0);

        // Added last so the character draws above the base and the sparkles.
        CharaImage charaImage = new CharaImage(rootStage.assetManager, chara, STANDING);
        charaGroup.addActor(charaImage);
		PositionUtil.setCenter(charaImage, 0, 0);

		final float CHARA_AREA_RATE = 0.75f;
		// Makes the block span 75% of the window width; for example, a 600-wide window and a
		// 400-wide background give 450 / 400 = 1.125.
		float scale = (window.getWidth() * CHARA_AREA_RATE) / (charaGroup.getWidth());
		charaGroup.setScale(scale);

		window.addActor(charaGroup);
		PositionUtil.setCenter(charaGroup, 0, 0);
	}

	/**
	 * Nothing is released here beyond what the superclass handles.
	 */
	@Override
	public void dispose() {
	}

	/**
	 * Left empty, so a back action triggers nothing from this window.
	 */
	@Override
	protected void onBack() {
	}
}
