/*
 * Opens a window that lists every island treasure, with an obtained/total count, an enlarged view
 * of the selected treasure on the left and a scrolling icon grid on the right. init hides the farm
 * scene's buttons and main status, blocks until the POSSESSION_TREASURES atlas is loaded, then
 * builds the window and its children. The grid's onSelected is routed into the selected-treasure
 * display. At the end of init, the first treasure in the grid's sorted order is selected. dispose
 * shows the farm UI again and unloads the atlas.
 */
package com.quatera.moo.scene.nyoroisland.treasure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.IslandTreasure;
import com.quatera.moo.entity.staticdata.IslandTreasureHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.IslandTreasureManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.nyoroisland.treasure.component.SelectingTreasureIconDisplay;
import com.quatera.moo.scene.nyoroisland.treasure.component.TreasureIconList;

public class TreasureListScene extends SceneObject {

	public final FarmScene farmScene;
	private Group window;

	/**
	 * Package-private so code in the same package can reach the grid and the selected-treasure
	 * display.
	 */
	TreasureIconList treasureIconList;
	SelectingTreasureIconDisplay selectingTreasureIconDisplay;

	public TreasureListScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group root) {
		this.farmScene.iconLayer.showButtons(false);
		farmScene.mainStatus.setVisible(false);

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.POSSESSION_TREASURES);
		// Blocks until every queued asset, including the atlas just requested, is loaded before
		// anything below reads from the asset manager.
		rootStage.assetManager.finishLoading();

		root.addActor(window = new Group());

		final TextureAtlas dockAtlas = rootStage.assetManager.get("image/event_window.txt");
		final AtlasImage windowImage = new AtlasImage(dockAtlas.findRegion("event_window")) {

			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before the image so it sits behind it, at half alpha and
				// offset by 3 and -3.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		windowImage.setScale(1.0f);
		window.addActor(windowImage);
		// The group takes the image's size so that the later anchors and the centring work against
		// the window's real bounds.
		window.setSize(windowImage.getWidth() * 1.0f, windowImage.getHeight() * 1.0f);
		PositionUtil.setCenter(windowImage, 0, 0);
		PositionUtil.setCenter(window, 0, -20);
		// The window must fit within the game height minus 50. For example, if that limit is 590
		// and the window is 700 tall, it is scaled by 590/700 ≈ 0.84 and moved up by 10.
		float processedWindowHeight = RootStage.GAME_HEIGHT - 50;
		if (window.getHeight() > processedWindowHeight) {
			window.setScale(processedWindowHeight / window.getHeight());
			window.moveBy(0, 10);
			Logger.debug("adjusted detail window to wide display, scale = " + window.getScaleX());
		}

		/* タイトルテキスト */
		final TextObject titleText = new TextObject(rootStage, 512, 64);
		autoDisposables.add(titleText);
		titleText.setFont(1);
		titleText.setColor(Color.WHITE);
		titleText.setText(LocalizeHolder.INSTANCE.getText("treasurelist_text1"), 37, 4, -1);
		window.addActor(titleText);
		PositionUtil.setAnchor(titleText, Align.topLeft, 40, -20);

		final TextObject countText = new TextObject(rootStage, 256, 64);
		autoDisposables.add(countText);
		countText.setFont(1);
		countText.setColor(Color.WHITE);
		// The count is built from the number of treasures the player has obtained and the number
		// of treasures defined in static data.
		int obtainedCount = IslandTreasureManager.getObtainedTreasures(rootStage.gameData).size;
		int allTreasureCount = IslandTreasureHolder.INSTANCE.findAll().size;
		// ZH_TW and TH use font size 24 instead of 28.
		countText.setText(
				LocalizeHolder.INSTANCE.getText("treasurelist_text2", obtainedCount, allTreasureCount),
				(rootStage.gameData.sessionData.lang == Lang.ZH_TW || rootStage.gameData.sessionData.lang == Lang.TH)
						? 24 : 28, 4, -1);
		window.addActor(countText);
		PositionUtil.setAnchor(countText, Align.top, -5, -24);

		// Built before the grid because the grid's onSelected override writes to this field, and
		// init selects through it at the end.
		selectingTreasureIconDisplay = new SelectingTreasureIconDisplay(this.rootStage);
		window.addActor(selectingTreasureIconDisplay);
		PositionUtil.setCenter(selectingTreasureIconDisplay, -255, 10);
		autoDisposables.add(selectingTreasureIconDisplay);

		// A click on any grid cell is forwarded here and updates the enlarged display.
		treasureIconList = new TreasureIconList(rootStage) {
			@Override
			public void onSelected(IslandTreasure islandTreasure) {
				selectingTreasureIconDisplay.updateSelectingTreasure(islandTreasure);
			}
		};
		window.addActor(treasureIconList);
		PositionUtil.setAnchor(treasureIconList, Align.right, -22.5f, -37.5f);
		autoDisposables.add(treasureIconList);

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				// The outer scene is named here because inside the anonymous button class a plain
				// closeScene() would not call the scene's method.
				TreasureListScene.this.closeScene();
			}
		};
		window.addActor(closeButton);
		closeButton.setScale(0.4f);
		PositionUtil.setAnchor(closeButton, Align.topRight, 20, 20);
		// The initial selection after this line calls first() on the grid's order, which needs the
		// grid to have at least one treasure.
		autoDisposables.add(closeButton);

		// 初期表示はお宝リストの1番目
		selectingTreasureIconDisplay.updateSelectingTreasure(treasureIconList.getCurrentListOrder().first());
	}

	@Override
	protected void onBack() {
		// Back presses are ignored while the block layer is visible.
		if (rootStage.blockLayer.isVisible()) {
			return;
		}
		super.onBack();
	}

	@Override
	protected void dispose() {
		// Reverses the UI changes and the atlas load done in init.
		this.farmScene.iconLayer.showButtons(true);
		farmScene.mainStatus.setVisible(true);
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.POSSESSION_TREASURES);
	}
}
