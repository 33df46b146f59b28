/*
 * Shows the clear screen for an adventure at a spot. It loads the adventure-result atlas set, then
 * builds an illustration panel from a background, flowers, character art, the adventure's clear
 * title and sentence and an OK button. The spot's character image is added beside the panel, and a
 * success sound plays. The panel is scaled down when it is taller than the game height minus 50.
 * Closing skips the close animation and then shows a heart on the spot's character, and disposing
 * unloads the atlas set that init loaded.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.layout.Spot;

public class AdventureResultScene extends SceneObject {

	private final Spot spot;

	public AdventureResultScene(final RootStage rootStage, final Spot spot) {
		super(rootStage);
		this.spot = spot;
	}

	@Override
	protected void init(final Group root) {
		// finishLoading blocks until the queued atlases are loaded, so the assetManager.get calls
		// below can find them.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
		rootStage.assetManager.finishLoading();

		Group illustGroup = new Group();
		root.addActor(illustGroup);

		rootStage.assetManager.finishLoading();
		TextureAtlas.AtlasRegion backTextureRegion = rootStage.assetManager.get("image/travel_illust_back1.txt", TextureAtlas.class).getRegions().first();
		AtlasImage back = new AtlasImage(backTextureRegion);
		// The background is scaled by 0.48 / 0.47 ≈ 1.021. The group takes the scaled background's
		// size so the flowers, texts and button anchor to the background's bounds.
		back.setScale(back.getScaleX() * 0.48f / 0.47f);
		illustGroup.setSize(back.getWidth() * back.getScaleX(), back.getHeight() * back.getScaleY());
		PositionUtil.setCenter(illustGroup, 0, 0);
		illustGroup.addActor(back);
		PositionUtil.setCenter(back, 0, 0);

		// A second copy of the background is drawn over the first through the single-colour
		// shader. Its colour is set to alpha 0.4 on every draw, so any colour set elsewhere is
		// overridden.
		AtlasImage tintedBack = new AtlasImage(backTextureRegion) {
			private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();

			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				this.setColor(1, 1, 1, 0.4f);
				batch.setShader(shader);
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};
		tintedBack.setScale(tintedBack.getScaleX() * 0.48f / 0.47f);
		illustGroup.addActor(tintedBack);
		PositionUtil.setCenter(tintedBack, 0, 0);

		TextureAtlas lvUPAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion flowerTextureRegion = lvUPAtlas.findRegion("LvUP_illust_flower1");
		AtlasImage flower1 = new AtlasImage(flowerTextureRegion);
		flower1.setScale(flower1.getScaleX() * 0.7f);
		illustGroup.addActor(flower1);
		PositionUtil.setAnchor(flower1, Align.topLeft, -25, 8);

		AtlasImage flower2 = new AtlasImage(flowerTextureRegion);
		// The first flower is mirrored for the top-right corner.
		flower2.setFlip(true);
		flower2.setScale(flower2.getScaleX() * 0.7f);
		illustGroup.addActor(flower2);
		PositionUtil.setAnchor(flower2, Align.topRight, 25, 8);

		AtlasImage flower3 = new AtlasImage(lvUPAtlas.findRegion("LvUP_illust_flower2"));
		flower3.setScale(flower3.getScaleX() * 0.7f);
		illustGroup.addActor(flower3);
		PositionUtil.setAnchor(flower3, Align.bottomRight, 25, -23);

		AtlasImage lvupChara = new AtlasImage(lvUPAtlas.findRegion("LvUP_illust_chara"));
		lvupChara.setScale(lvupChara.getScaleX() * 0.7f);
		illustGroup.addActor(lvupChara);
		PositionUtil.setAnchor(lvupChara, Align.bottomLeft, -45, -23);

		TextObject title = new TextObject(rootStage, 512, 32);
		autoDisposables.add(title);
		title.setFont(1);
		title.setText(spot.model.adventure.getClearTitle(rootStage.gameData.sessionData.lang), 29, 0, Color.BLACK, -1);
		illustGroup.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -80);

		TextObject sentence = new TextObject(rootStage, 1024, 128);
		autoDisposables.add(sentence);
		sentence.setFont(1);
		sentence.setText(
				spot.model.adventure.getClearSentence(rootStage.gameData.sessionData.lang), 24, 1, Color.BLACK, -1);
		illustGroup.addActor(sentence);
		PositionUtil.setAnchor(sentence, Align.top, 0, -140);

		// Added to root rather than illustGroup, so the fit-to-height scaling below does not
		// shrink it.
		CharaImage charaImage = new CharaImage(rootStage.assetManager, spot.model.chara, 6);
		root.addActor(charaImage);
		charaImage.setScale(charaImage.getScaleX() * 0.6f);
		PositionUtil.setCenter(charaImage, 0, -20);

		CommonSmallButton okButton = new CommonSmallButton(rootStage) {
			@Override
			public void init() {
				super.init();
				// The button image and its shadow are widened by 1.2 horizontally, then recentred
				// with the shadow offset 7 right and 7 down.
				image.setScaleX(image.getScaleX() * 1.2f);
				shadow.setScaleX(shadow.getScaleX() * 1.2f);

				PositionUtil.setCenter(image, 0, 0);
				PositionUtil.setCenter(shadow, 7, -7);
			}

			@Override
			public void onClick() {
				closeScene();
			}
		};
		illustGroup.addActor(okButton);
		autoDisposables.add(okButton);
		okButton.setDefaultScale(0.9f);

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage commonIcon = new AtlasImage(commonAtlas.findRegion("common_icon_base6")) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		okButton.imageGroup.addActor(commonIcon);
		PositionUtil.setCenter(commonIcon, 0, 4);
		commonIcon.setScale(commonIcon.getScaleX() * 0.77f);
		TextObject okLabel = new TextObject(rootStage, 256, 64);
		autoDisposables.add(okLabel);
		okLabel.setFont(1);
		okLabel.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""), 36, 0, Color.BLACK, -1);
		okButton.imageGroup.addActor(okLabel);
		PositionUtil.setCenter(okLabel, 0, 0);
		PositionUtil.setCenter(okButton, 0, -158);

		// Only shrinks, never enlarges: a panel twice the limit height gets scale 0.5, and a
		// shorter one keeps scale 1.
		final float limitHeight = RootStage.GAME_HEIGHT - 50;
		if (illustGroup.getHeight() > limitHeight) {
			float scale = limitHeight / illustGroup.getHeight();
			illustGroup.setScale(scale);
		}

		rootStage.seManager.play("se/success1.mp3");
	}

	@Override
	protected void dispose() {
		// Unloads the same atlas set that init loaded.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
	}

	@Override
	public void closeScene() {
		// The scene closes without animation, and the heart is shown only after super.closeScene
		// returns.
		useAnimation = false;
		super.closeScene();
		spot.chara.showHeart();
	}
}
