/*
 * Scene that shows another player's home room inside a ScrollPane around a ViewHomeLayer, with
 * zoom forwarded to that layer. Init and update both rebuild the room's blocker tiles, reposition
 * the characters and reset the camera. Home resources are opened in init and closed in dispose.
 */
package com.quatera.moo.scene.social2.view.home;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.home.HomeTileUtil;

/**
 * ご訪問先のホーム
 */
public class ViewHomeScene extends SceneObject {
	static final float HOME_WIDTH = 1320;
	static final float HOME_HEIGHT = 990;
	/**
	 * Package-visible so ViewHomeLayer can read and move the scroll position while zooming.
	 */
	ScrollPane scroll;

	private ViewHomeLayer viewHomeLayer;
	private HomeRoomData currentRoom;

	public ViewHomeScene(RootStage rootStage, FarmScene fromScene, HomeRoomData target) {
		super(rootStage);
		this.currentRoom = target;
		this.setName("ViewHomeScene");
	}

	@Override
	protected void init(final Group group) {
		// Paired with ResourceManager.INSTANCE.endHome in dispose.
		ResourceManager.INSTANCE.beginHome();
		this.viewHomeLayer = new ViewHomeLayer(rootStage, this);
		group.addActor(scroll = new ScrollPane(viewHomeLayer));
		scroll.setSize(group.getWidth(), group.getHeight() + 1);
		scroll.setColor(1, 1, 1, 1);
		scroll.setOverscroll(false, false);

		resetBlockers(currentRoom);

		viewHomeLayer.resetCharasPosition();
		defaultCamera();
	}

	public void update(final HomeRoomData newRoom) {
		defaultCamera();
		// For the same room object, only the camera and the character positions are reset; the
		// layers and blockers are left as they are.
		if (newRoom == currentRoom) {
			viewHomeLayer.resetCharasPosition();
			return;
		}
		currentRoom = newRoom;
		viewHomeLayer.refresh();
		resetBlockers(newRoom);
		viewHomeLayer.resetCharasPosition();
	}

	private static void resetBlockers(HomeRoomData room) {
		// Existing blockers are cleared first, so repeated calls for the same room do not stack
		// blockers.
		HomeDataManager.clearBlocker(room);
		addBlockers(room.deco);
		addBlockers(room.floor);
	}

	private static void addBlockers(HomeTileData[][] decoTile) {
		for (final HomeTileData[] blocks : decoTile) {
			for (final HomeTileData block : blocks) {
				if (block == null) continue;
				// Tiles that are already blockers are skipped, so only real decos generate blocker
				// entries.
				if (block.blocker > 0) continue;
				HomeTileUtil.addBlocker(decoTile, block);
			}
		}
	}

	public HomeRoomData getCurrentRoom() {
		return currentRoom;
	}

	public void homeZoom(float initialDistance, float distance) {
		// viewHomeLayer is null until init runs, so zoom requests made before then are ignored.
		if (viewHomeLayer == null) return;
		viewHomeLayer.homeZoom(initialDistance, distance);
	}

	private void defaultCamera() {
		// Resets to 1.15x zoom, then scrolls to the horizontal centre and 33% down. layout runs
		// first so the scroll percentages apply to the new size.
		viewHomeLayer.setHomeScale(ViewHomeLayer.DEFAULT_SCALE);
		scroll.layout();
		scroll.setScrollPercentX(0.5f);
		scroll.setScrollPercentY(0.33f);
		scroll.updateVisualScroll();
	}

	@Override
	protected void dispose() {
		viewHomeLayer.dispose();
		ResourceManager.INSTANCE.endHome();
	}
}
