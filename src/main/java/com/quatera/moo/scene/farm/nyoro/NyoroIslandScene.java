/*
 * Shows the player's island in a scroll pane over a sea-coloured backdrop, with a treasure counter
 * in the top-right corner. The constructor creates the island logic and sets up the session's
 * nyoro move data if the session reports it is not set up yet. init loads the island resources,
 * builds the layer, restores the session zoom and view position, and then adds the counter.
 * dispose ends the island resources that init began.
 */
package com.quatera.moo.scene.farm.nyoro;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TreasureCountDisplay;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroIslandLayer;
import com.quatera.moo.scene.nyoroisland.treasure.TreasureListScene;

/**
 * The player's own nyoro island, opened from the farm by ship.
 */
public class NyoroIslandScene extends SceneObject {
	public final FarmScene farmScene;
	public final NyoroIslandLogic nyoroIslandLogic;
	public NyoroIslandLayer nyoroIslandLayer;
	public ScrollPane scroll;
	public FillRectObject bgcolor;
	public TreasureCountDisplay treasureCountDisplay;

	public NyoroIslandScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
		this.nyoroIslandLogic = new NyoroIslandLogic(rootStage, this);
		if (!rootStage.gameData.sessionData.hasSetupNyoroMove()) {
			rootStage.gameData.sessionData.setupNyoroMove();
		}
		setName("NyoroIslandScene");
	}

	@Override
	protected void init(Group out) {
		ResourceManager.INSTANCE.beginNyoroIsland();
		// Blocks until every queued asset is loaded, so the layers built below can read the island
		// atlas; NyoroIslandBgLayer draws no atlas pieces when that atlas is not loaded.
		rootStage.assetManager.finishLoading();
		fill.setVisible(false);

		final Color sea = NyoroIslandLogic.getSeaColor(farmScene);
		bgcolor = new FillRectObject(sea.r, sea.g, sea.b, 1f);
		bgcolor.setSize(out.getWidth(), out.getHeight());
		out.addActor(bgcolor);

		nyoroIslandLayer = new NyoroIslandLayer(rootStage, this);
		autoDisposables.add(nyoroIslandLayer);
		scroll = new ScrollPane(nyoroIslandLayer);
		out.addActor(scroll);
		scroll.setSize(out.getWidth(), out.getHeight() + 1);
		scroll.setColor(1, 1, 1, 1);
		// With overscroll off, a drag stops at the island's edges instead of springing past them.
		scroll.setOverscroll(false, false);
		scroll.setFlingTime(0.33f);
		// This must come after the pane is added and sized, because it lays the pane out and sets
		// its scroll. beginNyoroIslandScale then records the restored scale and scroll as the base
		// for the first pinch.
		defaultCamera();
		nyoroIslandLayer.beginNyoroIslandScale();

		// The barometer box counts the island's treasures and opens their list.
		treasureCountDisplay = new TreasureCountDisplay(rootStage) {
			@Override
			public void onClick() {
				new TreasureListScene(rootStage, farmScene).showQueue();
			}
		};
		autoDisposables.add(treasureCountDisplay);
		out.addActor(treasureCountDisplay);
		treasureCountDisplay.refreshTreasureCountText();
		// Top-right anchor, moved 20 left and 130 down from the corner.
		PositionUtil.setAnchor(treasureCountDisplay, Align.topRight, -20, -130);
	}

	/**
	 * The last zoom of the session, around the ship's landing place.
	 */
	private void defaultCamera() {
		// The scale comes from the session; setNyoroIslandScale writes it back and resizes the
		// layer to match.
		nyoroIslandLayer.setNyoroIslandScale(rootStage.gameData.sessionData.nyoroIslandScale);
		// Laying out first makes the scroll range match the layer's scaled size, so the
		// percentages below land on the right point.
		scroll.layout();
		scroll.setScrollPercentX(0.506f);
		scroll.setScrollPercentY(0.53f);
		// Moves the shown position to the new scroll at once instead of animating toward it.
		scroll.updateVisualScroll();
	}

	public void nyoroIslandZoom(float initialDistance, float distance) {
		// Zoom can be requested before init has built the layer, and then it is ignored.
		if (nyoroIslandLayer == null) return;
		nyoroIslandLayer.nyoroIslandZoom(initialDistance, distance);
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.endNyoroIsland();
	}
}
