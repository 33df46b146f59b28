/*
 * Holds the room's layers in draw order (background, floor items, standing items with characters,
 * slot guide) and the state of its two edit modes. The gesture listener routes input: a second
 * finger starts a zoom baseline, a pinch goes through setHomeScale, a pan moves the item being
 * placed, and a long press stores the touched item. While placing, deployingTile stays outside the
 * room grids until confirmDeploy writes it in. While picking a table, tableSelectListener is set
 * and the other items are grey. endDeploy and endSelectTable end the modes, restoring scrolling or
 * colours and hiding the edit buttons.
 */
package com.quatera.moo.scene.farm.home.homelayer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.HomeTileUtil;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeCharaObject;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeRandomWalkChara;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeStoryChara;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;

/**
 * The player's room, 1320 by 990 at scale 1: background, floor items, standing items with the
 * characters, and the guide for wall slots. It also runs the two editing modes: placing a new item
 * (dragged over the grid, tapped to flip) and picking a table for a desktop item.
 */
public class HomeLayer extends Group implements Disposable {
	public enum HomeMoveMode {
		DECO_MODE,
		FLOOR_MODE,
	}

	public interface DecoSelectListener {
		void onSelect(HomeTileData selectedTile);

		void onCancel();
	}

	/**
	 * Random-walk characters filled in by the constructor; HomeDecoLayer adds these and
	 * storyCharas to its children when it refreshes.
	 */
	public final Array<HomeCharaObject> charas = new Array<>();
	public final Array<HomeStoryChara> storyCharas = new Array<>();
	public final HomeBgGuideLayer homeBgGuideLayer;

	private final RootStage rootStage;
	private final HomeScene homeScene;
	private final HomeBgLayer bgLayer;
	private final HomeFloorLayer floorLayer;
	private final HomeDecoLayer decoLayer;

	/**
	 * Picks the grid for the item being placed: floor in FLOOR_MODE, deco otherwise. endDeploy
	 * resets it to DECO_MODE.
	 */
	private HomeMoveMode moveMode = HomeMoveMode.DECO_MODE;

	/**
	 * Non-null only while placing; the tile is in no grid until confirmDeploy.
	 */
	private HomeTileData deployingTile;
	private Runnable deployComplete;
	private Runnable deployCancel;

	/**
	 * Non-null only while a table is being picked; selectLargeTable says which size is asked for.
	 */
	private DecoSelectListener tableSelectListener;
	private boolean selectLargeTable;

	/**
	 * Zoom baseline from beginHomeScale: the zoom value and the scroll offsets when the pinch
	 * began.
	 */
	float startScale;
	float startX;
	float startY;

	public HomeLayer(RootStage rootStage, HomeScene homeScene) {
		this.rootStage = rootStage;
		this.homeScene = homeScene;
		setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
		setTransform(true);

		// Characters 1 to 3 always live in the home.
		for (int i = 1; i <= 3; i++) {
			final Chara chara = CharaHolder.INSTANCE.findById(i);
			if (chara == null) continue;
			charas.add(new HomeRandomWalkChara(homeScene, rootStage.assetManager, chara));
		}

		bgLayer = new HomeBgLayer(rootStage, homeScene, homeScene.currentRoom);
		bgLayer.setTouchable(Touchable.disabled);
		addActor(bgLayer);

		floorLayer = new HomeFloorLayer(rootStage, homeScene);
		addActor(floorLayer);

		decoLayer = new HomeDecoLayer(rootStage, homeScene);
		addActor(decoLayer);

		homeBgGuideLayer = new HomeBgGuideLayer(rootStage, homeScene);
		addActor(homeBgGuideLayer);

		// Tap square 15, tap interval 0.2 s, long press after 0.7 s, fling delay 1 s.
		addListener(new ActorGestureListener(15, 0.2f, 0.7f, 1f) {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Pointer 1 is the second finger, so a pinch starts from the scale and scroll of
				// this moment.
				if (pointer == 1) {
					beginHomeScale();
				}
				super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// Only a placement uses pans; startDeploy turns flick scrolling off so the drag
				// moves the item instead of the view.
				if (deployingTile != null) {
					moveDeployingTile(x, y);
				}
			}

			@Override
			public void zoom(InputEvent event, float initialDistance, float distance) {
				homeZoom(initialDistance, distance);
			}

			@Override
			public boolean longPress(Actor actor, float x, float y) {
				final Actor target = getTouchDownTarget();
				// The touched actor may be one part of an item, so its nearest HomeDecoObject
				// ancestor is used.
				final HomeDecoObject deco = target == null ? null : target.firstAscendant(HomeDecoObject.class);
				return deco != null && storeDeco(deco);
			}
		});
	}

	/**
	 * Needs homeScene.homeLayer to point at this layer, since the floor and deco layers read the
	 * item being placed from it.
	 */
	public void refresh() {
		bgLayer.refresh();
		floorLayer.refresh();
		decoLayer.refresh();
	}

	public void refreshBg() {
		bgLayer.refresh();
	}

	public void resetCharasPosition() {
		for (final HomeCharaObject chara : charas) {
			if (chara instanceof HomeRandomWalkChara) {
				((HomeRandomWalkChara) chara).randomPosition();
			}
		}
	}

	public HomeCharaObject findChara(int charaId) {
		for (final HomeCharaObject chara : charas) {
			if (chara.chara.id == charaId) {
				return chara;
			}
		}
		return null;
	}

	// ---- zoom ----

	public void homeZoom(float initialDistance, float distance) {
		// No zoom while a home story runs.
		if (homeScene.storyManager.isActive()) return;
		// A negative initialDistance only starts a new baseline.
		if (initialDistance < 0) {
			beginHomeScale();
			return;
		}
		setHomeScale(distance / initialDistance, startScale, startX, startY);
	}

	public void beginHomeScale() {
		homeScene.scroll.updateVisualScroll();
		startX = homeScene.scroll.getScrollX();
		startY = homeScene.scroll.getScrollY();
		// The zoom value kept in session data: a layer scale of 1024/1320 gives 1.
		startScale = getScaleX() * HomeScene.HOME_WIDTH / 1024f;
	}

	/**
	 * Zoom is counted against a 1024 wide view and kept within 1 to 2, holding the view centre.
	 */
	public void setHomeScale(float ratio, float startScale, float startX, float startY) {
		final float scale = getScaleX() * HomeScene.HOME_WIDTH / 1024f;
		float newScale = Math.max(1f, Math.min(2f, startScale * ratio));
		// Changes under 0.001 are skipped; e.g. startScale 1.5 with ratio 2 is clamped to 2 and
		// does nothing once the zoom is already 2.
		if (Math.abs(newScale - scale) < 0.001f) {
			return;
		}
		// Keeps the view centre in place: a 1024 wide view at scroll 0 going from zoom 1 to 2 has
		// centre 512 become 1024, so scrollX becomes 1024 - 512 = 512.
		final float diff = newScale / scale;
		final float cx = homeScene.scroll.getWidth() / 2 + homeScene.scroll.getScrollX();
		final float cy = homeScene.scroll.getHeight() / 2 + homeScene.scroll.getScrollY();
		setHomeScale(newScale);
		homeScene.scroll.setScrollX(cx * diff - homeScene.scroll.getWidth() / 2);
		homeScene.scroll.setScrollY(cy * diff - homeScene.scroll.getHeight() / 2);
		homeScene.scroll.updateVisualScroll();
	}

	public void setHomeScale(float newScale) {
		Logger.debug("home scale:" + newScale);
		rootStage.gameData.sessionData.homeScale = newScale;
		// Zoom 1 draws the room 1024 wide (layer scale 1024/1320, size 1024 by 768); zoom 2 gives
		// 2048 by 1536. The size is set to the scaled size so the scroll pane scrolls over it.
		setScale(newScale * (1024f / HomeScene.HOME_WIDTH));
		setSize(getScaleX() * HomeScene.HOME_WIDTH, getScaleY() * HomeScene.HOME_HEIGHT);
		if (homeScene.scroll != null) {
			homeScene.scroll.layout();
		}
	}

	// ---- editing ----

	public void setHomeMoveMode(HomeMoveMode mode) {
		this.moveMode = mode;
	}

	public boolean isFloorMode() {
		return moveMode == HomeMoveMode.FLOOR_MODE;
	}

	public HomeTileData getDeployingTile() {
		return deployingTile;
	}

	private HomeTileData[][] getEditGrid() {
		return isFloorMode() ? homeScene.currentRoom.floor : homeScene.currentRoom.deco;
	}

	/**
	 * Starts placing a new item. It appears on the first free spot from the room centre and
	 * follows the finger; a tap on it flips it. confirmDeploy puts it, cancelDeploy drops it.
	 */
	public void startDeploy(int homeId, Runnable onComplete, Runnable onCancel) {
		final Home home = HomeHolder.INSTANCE.findById(homeId);
		// An unknown item or a size below 1 counts as a single tile.
		final int size = home == null || home.size < 1 ? 1 : home.size;
		final HomeTileData tile = new HomeTileData();
		tile.id = homeId;
		final int[] spot = findFreeSpot(getEditGrid(), size);
		tile.x = spot[0];
		tile.y = spot[1];
		deployingTile = tile;
		deployComplete = onComplete;
		deployCancel = onCancel;
		homeScene.scroll.setFlickScroll(false);
		refresh();
		updateDeployColor();
		homeScene.showEditButtons(true);
	}

	/**
	 * Searches squares growing around tile (11, 11): radius 0 tests the centre, radius 1 the 3 by
	 * 3 around it, and so on. The first anchor where canPut holds wins; with none free it returns
	 * the centre, where the item shows the red tint.
	 */
	private int[] findFreeSpot(HomeTileData[][] grid, int size) {
		final int center = HomeScene.ROOM_TILES / 2;
		for (int radius = 0; radius < HomeScene.ROOM_TILES; radius++) {
			for (int y = center - radius; y <= center + radius; y++) {
				for (int x = center - radius; x <= center + radius; x++) {
					if (HomeTileUtil.canPut(grid, x, y, size, null)) {
						return new int[]{x, y};
					}
				}
			}
		}
		return new int[]{center, center};
	}

	private void moveDeployingTile(float x, float y) {
		// Finger position in decoLayer space, where the items are drawn.
		final Vector2 local = localToDescendantCoordinates(decoLayer, new Vector2(x, y));
		// The item's anchor is its front tile, so the finger is taken as the middle of the item.
		final int[] tile = PositionUtil.getHomeTilePosition(local.x, local.y, 1f);
		final int size = deployingTile.getTileSize();
		// Cells run from the anchor toward smaller x and y, so adding half the size centres the
		// item: size 3 with the finger on tile (5, 5) gives anchor (6, 6), covering 4 to 6.
		final int nx = tile[0] + size / 2;
		final int ny = tile[1] + size / 2;
		if (nx == deployingTile.x && ny == deployingTile.y) return;
		// The anchor and the far corner must both lie in the room; an occupied spot is still
		// allowed, only tinted by updateDeployColor.
		if (!HomeTileUtil.isInRoom(nx, ny) || !HomeTileUtil.isInRoom(nx - size + 1, ny - size + 1)) return;
		deployingTile.x = nx;
		deployingTile.y = ny;
		deployingTile.refresh(rootStage, homeScene, deployingTile);
		updateDeployColor();
	}

	private void updateDeployColor() {
		if (deployingTile == null || deployingTile.deco == null) return;
		final boolean ok = canPutDeploying();
		// White at 0.8 alpha where the item fits, reddish where canPut fails.
		deployingTile.deco.setColor(ok ? new Color(1f, 1f, 1f, 0.8f) : new Color(1f, 0.4f, 0.4f, 0.8f));
	}

	private boolean canPutDeploying() {
		// ignore is null because the placing tile isn't in the grid yet.
		return HomeTileUtil.canPut(getEditGrid(), deployingTile.x, deployingTile.y, deployingTile.getTileSize(), null);
	}

	/**
	 * A tap on an item while editing. Returns true when the tap was used by an editing mode.
	 */
	public boolean onDecoTapped(HomeDecoObject deco) {
		if (deployingTile != null) {
			// While placing, every tap is consumed; only a tap on the placing item flips it.
			if (deco == deployingTile.deco) {
				deployingTile.is_flip = !deployingTile.is_flip;
				deployingTile.refresh(rootStage, homeScene, deployingTile);
			}
			return true;
		}
		if (tableSelectListener != null) {
			if (isSelectableTable(deco.home)) {
				// The listener is kept and the pick ended first, so colours and buttons are back
				// before onSelect runs. Taps on other items are consumed without effect.
				final DecoSelectListener listener = tableSelectListener;
				endSelectTable();
				listener.onSelect(deco.homeTileData);
			}
			return true;
		}
		// Outside the modes, a tap counts as used only while the wall slot guide shows.
		return homeBgGuideLayer.isVisible();
	}

	/**
	 * Puts the item being placed, if its spot is free. Returns false when it can't go there.
	 */
	public boolean confirmDeploy() {
		if (deployingTile == null) return false;
		if (!canPutDeploying()) return false;
		final HomeTileData tile = deployingTile;
		final HomeTileData[][] grid = getEditGrid();
		tile.set_time = System.currentTimeMillis();
		// The anchor cell holds the item; addBlocker then fills its other cells with pointers to
		// it.
		grid[tile.y][tile.x] = tile;
		HomeTileUtil.addBlocker(grid, tile);
		rootStage.gameData.sessionData.isModifySaveData = true;
		// Clears the placement tint.
		tile.deco.setColor(Color.WHITE);
		// Read before endDeploy clears it, and run once the mode has ended.
		final Runnable complete = deployComplete;
		endDeploy();
		if (complete != null) complete.run();
		refresh();
		// Characters are placed again, since the grid has just changed.
		resetCharasPosition();
		return true;
	}

	/**
	 * A long press on a placed item outside the editing modes puts it back into storage, with the
	 * items on it when it is a table. The room's fixed items (tab 0) stay.
	 */
	public boolean storeDeco(HomeDecoObject deco) {
		// Refused for fixed items, during either edit mode and while a home story runs.
		if (deco.home == null || deco.home.tab_number == 0 || deployingTile != null || tableSelectListener != null
				|| homeScene.storyManager.isActive()) {
			return false;
		}
		final HomeTileData tile = deco.homeTileData;
		// Floor items come out of the floor grid, others out of the deco grid; removeTile clears
		// every cell of the item.
		HomeTileUtil.removeTile(HomeDecoModel.isFloorDeco(deco.home) ? homeScene.currentRoom.floor : homeScene.currentRoom.deco, tile);
		HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, tile.id, 1);
		// Also returns the desktop items set on it to storage.
		HomeDataManager.HomeDecoStrage.addDesktopDecoStorage(rootStage.gameData, tile, 1);
		// Drops touch focus so the long-press touch doesn't go on into a tap or drag on an item
		// that is gone.
		rootStage.cancelTouchFocus();
		refresh();
		resetCharasPosition();
		return true;
	}

	public void cancelDeploy() {
		if (deployingTile != null) {
			final Runnable cancel = deployCancel;
			// The placing actor is removed by hand, since it is in no grid that refresh rebuilds
			// from.
			deployingTile.deco.remove();
			endDeploy();
			if (cancel != null) cancel.run();
			refresh();
			return;
		}
		// With no placement, a table pick is cancelled the same way: the listener is read before
		// it is cleared.
		if (tableSelectListener != null) {
			final DecoSelectListener listener = tableSelectListener;
			endSelectTable();
			listener.onCancel();
		}
	}

	private void endDeploy() {
		deployingTile = null;
		deployComplete = null;
		deployCancel = null;
		// The next placement starts on the deco grid unless setHomeMoveMode is called again.
		moveMode = HomeMoveMode.DECO_MODE;
		homeScene.scroll.setFlickScroll(true);
		homeScene.showEditButtons(false);
	}

	/**
	 * Starts picking a table for a desktop item: large tables when useLargeTable, else the
	 * regular ones. Other items are dimmed until a table is tapped or the pick is cancelled.
	 */
	public void startSelectTableDeco(DecoSelectListener listener, boolean useLargeTable, Home home) {
		tableSelectListener = listener;
		selectLargeTable = useLargeTable;
		// Only the items now in the layer are dimmed; characters aren't HomeDecoObject and keep
		// their colour.
		for (final Actor actor : decoLayer.getChildren()) {
			if (actor instanceof HomeDecoObject && !isSelectableTable(((HomeDecoObject) actor).home)) {
				actor.setColor(Color.GRAY);
			}
		}
		homeScene.showEditButtons(true);
	}

	private boolean isSelectableTable(Home home) {
		if (home == null || home.tab_number != Home.TAB_TYPE_TABLE) return false;
		// table_size 2 marks a large table: with useLargeTable true only size 2 matches, with
		// false any other size does.
		return (home.table_size == 2) == selectLargeTable;
	}

	private void endSelectTable() {
		tableSelectListener = null;
		for (final Actor actor : decoLayer.getChildren()) {
			// Every item goes back to white, whether it was dimmed or not.
			if (actor instanceof HomeDecoObject) {
				actor.setColor(Color.WHITE);
			}
		}
		homeScene.showEditButtons(false);
	}

	@Override
	public void dispose() {
		// Only the background layer holds textures loaded by path.
		bgLayer.dispose();
	}
}
