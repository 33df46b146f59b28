/*
 * Draws one room's background from its HomeRoomData in this order: wallpaper, floor, then a group
 * of wall items. build runs from the constructor and from refresh. It keeps the wallpaper and
 * floor textures loaded by path and swaps one only when the room's id gives a different path,
 * unloading the old one first. Wall items are rebuilt from room.bg_deco on every build, and
 * dispose unloads whatever textures are still held.
 */
package com.quatera.moo.scene.farm.home.homelayer;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

import java.util.Map;

/**
 * The room itself: wallpaper, floor and the wall items of the room's background slots. The
 * wallpaper and floor textures are loaded per id and released on change and in dispose.
 */
public class HomeBgLayer extends Group implements Disposable {
	/**
	 * Used while the room has none set; the same default the storage screen counts.
	 */
	public static final int DEFAULT_WALLPAPER_ID = 200101;
	/**
	 * Floor used while the room's floorId is null.
	 */
	public static final int DEFAULT_FLOOR_ID = 100101;

	protected final RootStage rootStage;
	protected final HomeScene homeScene;
	private final Group decoGroup = new Group();
	/**
	 * Path of the texture now loaded for each kind, or null when none is held; build compares
	 * against it.
	 */
	private String wallpaperPath;
	private String floorPath;
	private Image wallpaper;
	private Image floor;

	public HomeBgLayer(RootStage rootStage, HomeScene homeScene, HomeRoomData room) {
		this.rootStage = rootStage;
		this.homeScene = homeScene;
		setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
		// The room is passed in because a subclass's getCurrentRoom can't run before its own
		// constructor has finished.
		build(room);
	}

	/**
	 * Room that refresh rebuilds; being protected, a subclass may return another room.
	 */
	protected HomeRoomData getCurrentRoom() {
		return homeScene.currentRoom;
	}

	public void refresh() {
		build(getCurrentRoom());
	}

	private void build(HomeRoomData room) {
		clearChildren();
		// A null id falls back to the default, e.g. a room with no wallpaperId set shows
		// DEFAULT_WALLPAPER_ID.
		final int wallpaperId = room.wallpaperId == null ? DEFAULT_WALLPAPER_ID : room.wallpaperId;
		final int floorId = room.floorId == null ? DEFAULT_FLOOR_ID : room.floorId;

		final String newWallpaper = String.format(TextureAtlasConstants.HOME_WALLPAPER, wallpaperId);
		// The same path keeps the loaded texture and its Image. A new texture is loaded only after
		// the old path is unloaded, so each kind holds one texture at a time.
		if (!newWallpaper.equals(wallpaperPath)) {
			releaseWallpaper();
			wallpaperPath = newWallpaper;
			wallpaper = createImage(ResourceManager.INSTANCE.loadHomeBgTexture(wallpaperPath));
		}
		final String newFloor = String.format(TextureAtlasConstants.HOME_FLOOR, floorId);
		if (!newFloor.equals(floorPath)) {
			releaseFloor();
			floorPath = newFloor;
			floor = createImage(ResourceManager.INSTANCE.loadHomeBgTexture(floorPath));
		}
		addActor(wallpaper);
		addActor(floor);

		// Wall items are recreated each build; the group is added after the floor so they draw
		// over it.
		decoGroup.clearChildren();
		addActor(decoGroup);
		final float[] pos = new float[2];
		for (final Map.Entry<Integer, Integer> entry : room.bg_deco.entrySet()) {
			final RoomBgSet set = RoomBgSetHolder.INSTANCE.findById(entry.getKey());
			// Slot ids unknown to RoomBgSetHolder and slots with no item are skipped.
			if (set == null || entry.getValue() == null) {
				continue;
			}
			final HomeBgDecoImage image = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, entry.getValue());
			image.setFlip(set.flip_flag == 1);
			getSlotPosition(set, pos);
			image.setPosition(pos[0], pos[1], Align.bottom);
			decoGroup.addActor(image);
		}
	}

	/**
	 * Bottom centre of a background slot; set_position is given on the room grid.
	 */
	public static float[] getSlotPosition(RoomBgSet set, float[] out) {
		// A missing or short set_position counts as 0, e.g. {5} gives (5, 0).
		final int x = set.set_position != null && set.set_position.length > 0 ? set.set_position[0] : 0;
		final int y = set.set_position != null && set.set_position.length > 1 ? set.set_position[1] : 0;
		return PositionUtil.getHomePosition(out, x, y);
	}

	/**
	 * Stretched to the whole room, so wallpaper and floor cover the same 1320 by 990 area.
	 */
	private Image createImage(Texture texture) {
		final Image image = new Image(texture);
		image.setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
		return image;
	}

	private void releaseWallpaper() {
		// The path is cleared, so a second call does nothing and the next build loads the texture
		// again.
		if (wallpaperPath != null) {
			ResourceManager.INSTANCE.unloadHomeBgTexture(wallpaperPath);
			wallpaperPath = null;
		}
	}

	private void releaseFloor() {
		if (floorPath != null) {
			ResourceManager.INSTANCE.unloadHomeBgTexture(floorPath);
			floorPath = null;
		}
	}

	@Override
	public void dispose() {
		releaseWallpaper();
		releaseFloor();
	}
}
