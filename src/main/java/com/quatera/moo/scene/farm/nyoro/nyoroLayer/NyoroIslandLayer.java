/*
 * Holds the island's scene graph inside the scroll pane: a ground layer with the expansion signs
 * slotted between land and rocks, then the land and deco layers. Construction builds the layers,
 * hooks tap and pinch gestures onto the deco layer, creates the tile display objects and the
 * characters, then calls refresh. refresh re-sorts the decos, places the characters among them and
 * rebuilds the signs and ground. Zooming applies a pinch ratio to a base scale and scroll captured
 * by beginNyoroIslandScale, and stores the result in the session. Characters are re-placed among
 * the decos every frame in act.
 */
package com.quatera.moo.scene.farm.nyoro.nyoroLayer;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.NyoroShipPassengersManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.DecoLayer;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.farm.farmlayer.LandLayer;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandScene;
import com.quatera.moo.scene.social2.view.nyoroisland.ViewRandomWalkNyoroIslandChara;

import java.util.Comparator;

/**
 * The player's own island, 8000 by 5350 at scale 1: ground, expansion signs, land and deco
 * layers with the wandering characters sorted among the decos.
 */
public class NyoroIslandLayer extends Group implements Disposable, IFarmLayer {
	/**
	 * These are the unscaled sizes. setNyoroIslandScale resizes the group to these times the
	 * scale, so the scroll pane's range follows the drawn size.
	 */
	public static final float WIDTH = 8000f;
	public static final float HEIGHT = 5350f;

	private final RootStage rootStage;
	private final NyoroIslandScene nyoroIslandScene;
	private final NyoroIslandBgLayer bgLayer;
	public final NyoroIslandExpansionLayer expansionLayer;
	public final LandLayer landLayer;
	public final DecoLayer decoLayer;

	/**
	 * The deco tiles in draw order. refresh rebuilds this list, and refreshChara reads it on every
	 * frame.
	 */
	private final Array<TileData> decoSort = new Array<>();
	final Array<FarmChara> farmCharas = new Array<>();
	/**
	 * A scratch copy of the characters. Entries are taken out as each one is placed in front of a
	 * deco.
	 */
	private final Array<FarmChara> addCharas = new Array<>();
	/**
	 * Sorts by ascending y. refreshChara walks the list from the end, so characters higher on
	 * screen are inserted first and end up behind lower ones.
	 */
	private final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
		@Override
		public int compare(FarmChara o1, FarmChara o2) {
			return (int) (o1.getY() - o2.getY());
		}
	};

	/**
	 * Scale and scroll at the start of a pinch. Each zoom event multiplies against these, not
	 * against the current scale.
	 */
	float startScale;
	float startX;
	float startY;

	public NyoroIslandLayer(RootStage rootStage, NyoroIslandScene nyoroIslandScene) {
		this.rootStage = rootStage;
		this.nyoroIslandScene = nyoroIslandScene;
		final GameData gameData = rootStage.gameData;
		setSize(WIDTH, HEIGHT);
		expansionLayer = new NyoroIslandExpansionLayer(rootStage.assetManager, gameData);
		bgLayer = new NyoroIslandBgLayer(rootStage.assetManager, gameData, NyoroIslandLogic.getLandBgColor());
		landLayer = new LandLayer(rootStage);
		decoLayer = new DecoLayer(rootStage);
		expansionLayer.setSize(WIDTH, HEIGHT);
		landLayer.setSize(WIDTH, HEIGHT);
		decoLayer.setSize(WIDTH, HEIGHT);
		// The land layer does not take hits itself, but its children still can.
		landLayer.setTouchable(Touchable.childrenOnly);

		addActor(bgLayer);
		bgLayer.addActorBetweenLandAndRocks(expansionLayer);
		addActor(landLayer);
		addActor(decoLayer);

		// The arguments are the tap square half-size 15, the tap count interval 0.2 s, the long
		// press time 0.7 s and the maximum fling delay 1 s.
		decoLayer.addListener(new ActorGestureListener(15f, 0.2f, 0.7f, 1f) {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A second finger going down starts a pinch, so the base scale and scroll are
				// captured at that moment.
				if (pointer == 1) {
					beginNyoroIslandScale();
				}
				super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				// Taps from a second finger, and all taps while a story runs, are ignored.
				if (event.getPointer() > 0 || nyoroIslandScene.farmScene.storyManager.isActive()) return;
				// A locked area's board under the finger opens the area.
				final Vector2 point = expansionLayer.stageToLocalCoordinates(new Vector2(event.getStageX(), event.getStageY()));
				final IslandArea area = expansionLayer.findBoard(point.x, point.y);
				if (area != null) {
					nyoroIslandScene.nyoroIslandLogic.tapExpansionBoard(area);
				}
			}

			@Override
			public void zoom(InputEvent event, float initialDistance, float distance) {
				nyoroIslandZoom(initialDistance, distance);
			}
		});

		// The island's own tiles get their display objects once; refresh only re-lays them out.
		if (gameData.nyoroIslandTiles != null) {
			TileUtil.initTileSafely(rootStage, gameData.nyoroIslandTiles, this);
		}
		// The characters must exist before refresh, because refresh places them among the decos.
		setupFarmChara();
		refresh();
	}

	public void nyoroIslandZoom(float initialDistance, float distance) {
		if (nyoroIslandScene.farmScene.storyManager.isActive()) return;
		// A negative starting distance only re-captures the base and applies no zoom.
		if (initialDistance < 0) {
			beginNyoroIslandScale();
			return;
		}
		// For example, a pinch going from 200 to 300 pixels gives a ratio of 1.5, which turns a
		// base scale of 0.6 into 0.9.
		setNyoroIslandScale(distance / initialDistance, startScale, startX, startY);
	}

	public void beginNyoroIslandScale() {
		final ScrollPane scroll = nyoroIslandScene.scroll;
		scroll.updateVisualScroll();
		startX = scroll.getScrollX();
		startY = scroll.getScrollY();
		startScale = getScaleX();
	}

	public void setNyoroIslandScale(float scale) {
		Logger.debug("nyoroIsland scale:" + scale);
		rootStage.gameData.sessionData.nyoroIslandScale = scale;
		setScale(scale);
		// Resizing to the scaled size lets the scroll pane's range match what is drawn. The layout
		// below updates that range.
		setSize(WIDTH * scale, HEIGHT * scale);
		final ScrollPane scroll = nyoroIslandScene.scroll;
		if (scroll != null) scroll.layout();
	}

	/**
	 * Clamps to [min scale, 1] and keeps the view centre in place.
	 */
	public void setNyoroIslandScale(float ratio, float beforeScale, float scrollX, float scrollY) {
		// Example: the pane is 1000 wide, scrollX is 1500, the scale goes from 0.5 to 1. The
		// centre at 2000 becomes 4000, so scrollX becomes 3500. Changes under 0.001 return early
		// and leave the scroll untouched.
		final float oldScale = getScaleX();
		float newScale = beforeScale * ratio;
		final float min = PositionUtil.ViewToolScale.calcMinScale(rootStage.getWidth(), rootStage.getHeight());
		newScale = Math.max(min, Math.min(1f, newScale));
		if (Math.abs(newScale - oldScale) < 0.001f) {
			return;
		}
		final float diff = newScale / oldScale;
		final ScrollPane scroll = nyoroIslandScene.scroll;
		final float cx = scroll.getWidth() / 2 + scroll.getScrollX();
		final float cy = scroll.getHeight() / 2 + scroll.getScrollY();
		setNyoroIslandScale(newScale);
		scroll.setScrollX(cx * diff - scroll.getWidth() / 2);
		scroll.setScrollY(cy * diff - scroll.getHeight() / 2);
		scroll.updateVisualScroll();
	}

	@Override
	public void refresh() {
		final GameData gameData = rootStage.gameData;
		// Only tiles that have a display object and a deco blocker are collected. They are then
		// ordered by TileData's own ordering.
		decoSort.clear();
		if (gameData.nyoroIslandTiles != null) {
			for (final TileData[] row : gameData.nyoroIslandTiles) {
				for (final TileData td : row) {
					if (td == null || td.deco == null || td.blocker != TileUtil.TILE_DECO) continue;
					decoSort.add(td);
				}
			}
		}
		decoSort.sort();
		// Clearing the deco layer also detaches the characters; refreshChara below adds them back.
		decoLayer.clearChildren();
		landLayer.clearChildren();
		for (final TileData deco : decoSort) {
			TileUtil.addDecoObject(rootStage, decoLayer, landLayer, deco);
			deco.deco.setFlip(deco.is_flip);
			deco.deco.refresh();
		}
		refreshChara();
		expansionLayer.refresh(gameData);
		bgLayer.setGameData(gameData);
	}

	/**
	 * Puts each character before the first deco that sorts at or after it.
	 */
	public void refreshChara() {
		addCharas.clear();
		addCharas.addAll(farmCharas);
		for (final FarmChara chara : farmCharas) {
			chara.remove();
		}
		addCharas.sort(charaComparator);
		for (final TileData tdata : decoSort) {
			final Shop shop = ShopHolder.INSTANCE.findById(tdata.id);
			// Decos with no shop entry or with priority 1 are passed over, so no character is ever
			// inserted just before them.
			if (shop == null || shop.priority == 1) continue;
			for (int i = addCharas.size - 1; i >= 0; i--) {
				final FarmChara chara = addCharas.get(i);
				if (chara.sortValue() <= tdata.sortValue()) {
					decoLayer.addActorBefore(tdata.deco, chara);
					addCharas.removeIndex(i);
				}
			}
			// The loop stops once every character has been placed.
			if (addCharas.size == 0) break;
		}
		// Characters that no deco sorts at or after go at the end, so they draw above every deco.
		for (int i = addCharas.size - 1; i >= 0; i--) {
			decoLayer.addActor(addCharas.get(i));
		}
	}

	@Override
	public void act(float delta) {
		// A hidden layer neither acts nor re-sorts its characters.
		if (!isVisible()) return;
		super.act(delta);
		// Characters walk, so their order among the decos is recomputed on every frame.
		refreshChara();
	}

	public void setupFarmChara() {
		// The old characters are removed from the stage before the list is emptied;
		// updateFarmChara then builds a full new set.
		for (final FarmChara chara : farmCharas) {
			chara.remove();
		}
		farmCharas.clear();
		updateFarmChara();
	}

	/**
	 * Characters 1 to 3 and the ship's current passengers wander on the island.
	 */
	@Override
	public void updateFarmChara() {
		// Passenger ids already in the list are skipped. Ids of characters that already exist are
		// then removed, so only missing characters are created.
		final IntArray ids = new IntArray(new int[]{1, 2, 3});
		for (final Integer p : NyoroShipPassengersManager.getCurrentPassengers(rootStage.gameData)) {
			if (p != null && !ids.contains(p)) ids.add(p);
		}
		for (final FarmChara chara : farmCharas) {
			ids.removeValue(chara.chara.id);
		}
		for (int i = 0; i < ids.size; i++) {
			try {
				final ViewRandomWalkNyoroIslandChara chara = new ViewRandomWalkNyoroIslandChara(rootStage.assetManager, rootStage.gameData, nyoroIslandScene.nyoroIslandLogic, ids.get(i));
				farmCharas.add(chara);
				chara.randomPosition();
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
			}
		}
	}

	@Override
	public FarmScene getFarmScene() {
		return nyoroIslandScene.farmScene;
	}

	@Override
	public Array<FarmChara> getFarmCharas() {
		return farmCharas;
	}

	@Override
	public PositionUtil.PositionCalculator getPositionCalculator() {
		return PositionUtil.NyoroIsland.INSTANCE;
	}

	@Override
	public void setFarmScale(float beforeScale, float scale, float scrollX, float scrollY) {
		// The interface's scale is passed as the ratio, so the new scale is beforeScale times
		// scale, clamped.
		setNyoroIslandScale(scale, beforeScale, scrollX, scrollY);
	}

	@Override
	public IntSet getCurrentExclusiveLockedAnimationNumbers() {
		// A new empty set is returned on every call.
		return new IntSet();
	}

	@Override
	public void dispose() {
		bgLayer.dispose();
		expansionLayer.dispose();
	}
}
