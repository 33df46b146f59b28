/*
 * Shows a small window with two choices for the ship, the next upgrade or the passengers, plus a
 * close button. init calls NyoroShipUpgradeManager.checkAnnouncedFlagForNextShipUpgrade first. It
 * then adds a description text and two CommonButtons, each faced with a shadowed circle and a text
 * label. Each choice closes this window without animation and then queues its scene, but only when
 * no popup is queued and the loading layer is hidden. Each TextObject and button goes into
 * autoDisposables, to be released with the window.
 */
package com.quatera.moo.scene.nyoroship.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.NyoroShipUpgradeManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.nyoroship.passengers.NyoroShipPassengersScene;

public class NyoroShipFuncSelectScene extends CommonWindow {
	/**
	 * Handed on to whichever ship scene the player opens from here.
	 */
	final FarmScene farmScene;

	public NyoroShipFuncSelectScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group group) {
		super.init(group);
		// Runs before any widget is built, each time the window is initialised.
		NyoroShipUpgradeManager.checkAnnouncedFlagForNextShipUpgrade(rootStage.gameData);

		final TextObject descText = new TextObject(rootStage, 1024, 256);
		descText.setFont(1);
		descText.setColor(Color.BLACK);
		// Wraps the text at the window width minus 180, so it stays inside the window's edges.
		descText.setText(LocalizeHolder.INSTANCE.getText("ship_upgrade_popup4"), 32f, 0, (int) this.window.getWidth() - 180);
		window.addActor(descText);
		autoDisposables.add(descText);
		PositionUtil.setAnchor(descText, Align.center, 0, 70);

		final CommonButton nextUpgradeButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				// Turns off the close animation before closeScene, so this window is shut at once
				// rather than animated out.
				useAnimation = false;
				closeScene();
				// If another popup is already queued or loading is showing, the window still
				// closes but no upgrade scene opens.
				if (rootStage.popupLayer.getQueueSize() != 0 || rootStage.loadingLayer.isVisible())
					return;
				final NyoroShipUpgradeScene scene = new NyoroShipUpgradeScene(rootStage, farmScene);
				scene.showQueue();
			}
		};
		autoDisposables.add(nextUpgradeButton);
		window.addActor(nextUpgradeButton);
		nextUpgradeButton.setScale(0.66f);
		// The two choice buttons sit symmetrically at -120 and +120 from the bottom centre.
		PositionUtil.setAnchor(nextUpgradeButton, Align.bottom, -120, 90);

		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");

		AtlasImage circle = new AtlasImage(commonAtlas.findRegion("common_icon_base4")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Draws the shadow first, then the circle on top of it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		circle.setScale(0.95f);
		nextUpgradeButton.imageGroup.addActor(circle);
		PositionUtil.setCenter(circle, 0, 3);

		final TextObject to = new TextObject(rootStage, 256, 64);
		autoDisposables.add(to);
		to.setFont(1);
		// The label shows the level the upgrade leads to, one above the current ship level;
		// current level 2 shows 3.
		final int level = NyoroShipUpgradeManager.getNyoroShipLevel(rootStage.gameData) + 1;
		// Thai text gets a smaller font, 21 instead of 27.
		final int fontSize = rootStage.gameData.sessionData.lang == Lang.TH ? 21 : 27;
		to.setText(LocalizeHolder.INSTANCE.getText("ship_upgrade_popup5", level), fontSize, 0, Color.BLACK, 210);
		nextUpgradeButton.imageGroup.addActor(to);
		PositionUtil.setCenter(to, 0, 0);

		final CommonButton passengersButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				useAnimation = false;
				closeScene();
				// Same guard as the upgrade button: the window closes either way, but the
				// passengers scene is queued only when nothing else is pending.
				if (rootStage.popupLayer.getQueueSize() != 0 || rootStage.loadingLayer.isVisible())
					return;
				final NyoroShipPassengersScene scene = new NyoroShipPassengersScene(rootStage, farmScene);
				scene.showQueue();
			}
		};
		autoDisposables.add(passengersButton);
		window.addActor(passengersButton);
		passengersButton.setScale(0.66f);
		PositionUtil.setAnchor(passengersButton, Align.bottom, 120, 90);

		final TextureAtlas commonAtlas2 = rootStage.assetManager.get("image/common.txt");

		AtlasImage circle2 = new AtlasImage(commonAtlas2.findRegion("common_icon_base4")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		// Scales only the height, unlike the first circle, which scales both axes by 0.95.
		circle2.setScale(1, 0.95f);
		passengersButton.imageGroup.addActor(circle2);
		PositionUtil.setCenter(circle2, 0, 3);

		final TextObject to2 = new TextObject(rootStage, 256, 64);
		autoDisposables.add(to2);
		to2.setFont(1);
		// Thai uses 22, other languages 24.
		final int fontSize2 = rootStage.gameData.sessionData.lang == Lang.TH ? 22 : 24;
		to2.setText(LocalizeHolder.INSTANCE.getText("ship_upgrade_popup6"), fontSize2, 0, Color.BLACK, -1);
		passengersButton.imageGroup.addActor(to2);
		PositionUtil.setCenter(to2, 0, 0);

		final CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		autoDisposables.add(closeButton);
		// Multiplies the button's existing scale, so it shrinks to 79% of its default size.
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		// Replaces the close button's default sound.
		closeButton.se = "se/dialog2.wav";
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
	}
}
