/*
 * Builds the modal window that shows the player the ruby amount configured as reward_video_ruby.
 * init lays out a localized heading, a money icon, that amount, an explanatory text and an
 * enlarged OK button. Pressing OK, or the back action, plays the ruby-gain effect on the farm
 * scene at the screen center and closes the window.
 */
package com.quatera.moo.framework.ad;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;

public class VideoRewardReceiveDialog extends CommonWindow {
	/**
	 * Scene that the ruby effect is played on when OK is pressed.
	 */
	final FarmScene farmScene;

	/**
	 * Kept as a field so onBack can run the same click logic.
	 */
	CommonButton okButton;

	public VideoRewardReceiveDialog(RootStage rootStage, FarmScene farmScene) {
		super(rootStage, true);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);

		TextObject text10 = new TextObject(rootStage, 1024, 32);
		// Every TextObject in this dialog is registered in autoDisposables.
		autoDisposables.add(text10);
		window.addActor(text10);
		text10.setFont(1);
		text10.setText(LocalizeHolder.INSTANCE.getText("rw_text10"), 27, 0, -1);
		text10.setColor(Color.BLACK);
		PositionUtil.setAnchor(text10, Align.top, 0, -55);


		TextureAtlas textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage moneyIcon = new AtlasImage(textureAtlas.findRegion("common_icon_money2"));
		window.addActor(moneyIcon);
		// Multiplies the existing scale, so any scale the image already had is kept and reduced to
		// 70%.
		moneyIcon.setScale(moneyIcon.getScaleX() * 0.7f);
		PositionUtil.setAnchor(moneyIcon, Align.center, 0, +60);

		BitmapTextObject rubyText = new BitmapTextObject(rootStage, 32, 32);
		window.addActor(rubyText);
		// Only the number is shown; the same setting is read again when OK is clicked.
		rubyText.setText(Integer.toString(SettingHolder.INSTANCE.getSetting().reward_video_ruby),
				30, 0, -1);
		rubyText.setColor(Color.BLACK);
		PositionUtil.setAnchor(rubyText, Align.center, 0, +20);

		TextObject text13 = new TextObject(rootStage, 1024, 64);
		autoDisposables.add(text13);
		window.addActor(text13);
		text13.setFont(1);
		text13.setText(LocalizeHolder.INSTANCE.getText("rw_text13"), 16, 0, 450);
		text13.setColor(Color.BLACK);
		PositionUtil.setAnchor(text13, Align.center, 0, -30);


		okButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				// Read at click time rather than taken from the displayed text, so the effect uses
				// the current setting value.
				final int ruby = SettingHolder.INSTANCE.getSetting().reward_video_ruby;
				// The effect starts from the center of the game screen, half of GAME_WIDTH and
				// half of GAME_HEIGHT.
				VideoRewardReceiveDialog.this.rootStage.effectLayer.showGetRuby(farmScene, ruby, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
				closeScene();
			}
		};
		window.addActor(okButton);
		PositionUtil.setAnchor(okButton, Align.center, 0, -100);
		okButton.setScale(okButton.getScaleX() * 1.35f);
		// The image and shadow grow 1.2 times taller, while the touch area grows more (1.6 tall,
		// 1.2 wide), so taps just outside the visible button still hit it.
		okButton.image.setScaleY(okButton.image.getScaleY() * 1.2f);
		okButton.shadow.setScaleY(okButton.shadow.getScaleY() * 1.2f);
		okButton.touchArea.setScaleY(okButton.touchArea.getScaleY() * 1.6f);
		okButton.touchArea.setScaleX(okButton.touchArea.getScaleX() * 1.2f);
		okButton.se = "";

		PositionUtil.setCenter(okButton.image, 0, 0);
		// The shadow sits 7 units right of and 7 units below the image.
		PositionUtil.setCenter(okButton.shadow, 7, -7);

		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage okBase = new AtlasImage(atlas.findRegion("common_icon_base6")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Draws the shadow first, offset 3 right and 2 down, so the base image paints over
				// it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -2);
				super.draw(batch, parentAlpha);
			}
		};
		okButton.imageGroup.addActor(okBase);
		// Lifted 4 units above the button center.
		PositionUtil.setCenter(okBase, 0, 4);


		TextObject okText = new TextObject(rootStage, 128, 32);
		autoDisposables.add(okText);
		okButton.imageGroup.addActor(okText);
		okText.setFont(1);
		okText.setText(LocalizeHolder.INSTANCE.getText("w_ok"), 20, 0, -1);
		okText.setColor(Color.BLACK);
		okText.setScale(1.5f);
		// Centered on the button after being scaled by 1.5.
		PositionUtil.setCenter(okText, 0, 0);

	}

	@Override
	protected void onBack() {
		// Back acts exactly like OK, so the ruby effect still plays and the window closes.
		okButton.onClick();
	}
}
