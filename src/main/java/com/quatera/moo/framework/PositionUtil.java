/*
 * Converts between grid cells and screen points for three isometric grids, and places actors
 * relative to their parent. Each position method moves a cell's x step half a cell width right and
 * its y step half a width left, and both steps lower y by half a cell height from the grid's base
 * point. Each tile method reverses this for a point, with the base and cell size scaled by
 * farmSize. Nested calculators put the valley and island grids behind one interface, and nested
 * helpers give zoom limits and corner offsets.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

/**
 * 座標調整用ユーティリティです。
 */
public class PositionUtil {
	public static void setCenter(Actor actor, float dx, float dy) {
		if (actor.getParent() == null) {
			return;
		}
		setAnchor(actor, Align.center, dx, dy);
	}

	/**
	 * Puts the actor's point named by align on the parent's matching point plus (dx, dy). For
	 * example, top|right in an 800x600 parent with dx = dy = -10 puts the actor's top-right corner
	 * at (790, 590). An actor without a parent is left as it is.
	 */
	public static void setAnchor(Actor actor, int align, float dx, float dy) {
		Group parent = actor.getParent();
		if (parent == null) {
			return;
		}

		float x;
		// 横方向のアンカーを設定
		if ((align & Align.left) > 0) {
			x = 0f;
		} else if ((align & Align.right) > 0) {
			x = parent.getWidth();
		} else {
			x = parent.getWidth() / 2f;
		}
		// 縦方向のアンカーを設定
		float y;
		if ((align & Align.bottom) > 0) {
			y = 0f;
		} else if ((align & Align.top) > 0) {
			y = parent.getHeight();
		} else {
			y = parent.getHeight() / 2f;
		}
		// The origin is set to the same align so that scaling or rotation pivots on the anchored
		// point.
		actor.setOrigin(align);
		actor.setPosition(x + dx, y + dy, align);
	}

	public static float[] getFarmPosition(int x, int y) {
		return getFarmPosition(new float[2], x, y);
	}

	/**
	 * 原点からの座標を計算します。
	 *
	 * @param out [x, y]
	 */
	public static float[] getFarmPosition(float[] out, int x, int y) {
		// Integer math is exact here because 84 and 42 are even. For example, cell (1, 0) gives x
		// = 42 + 2268 = 2310 and y = -21 + 3570 - 42 = 3507.
		float outX = MoominValley.GRID_W * x / 2 + MoominValley.BASE_X - MoominValley.GRID_W * y / 2;
		float outY = MoominValley.GRID_H * (-x - y) / 2 + MoominValley.BASE_Y - MoominValley.GRID_H;

		out[0] = outX;
		out[1] = outY;

		return out;
	}


	/**
	 * 原点からの座標を計算します。
	 *
	 * @param out [x, y]
	 */
	public static float[] getHomePosition(float[] out, int x, int y) {
		// This is the same projection with 60x30 cells and base (660, 990). For example, cell (0,
		// 1) gives x = 660 - 30 = 630 and y = -15 + 990 - 30 = 945.
		float outX = MoominHouse.HOME_GRID_W * x / 2 + MoominHouse.HOME_BASE_X - MoominHouse.HOME_GRID_W * y / 2;
		float outY = MoominHouse.HOME_GRID_H * (-x - y) / 2 + MoominHouse.HOME_BASE_Y - MoominHouse.HOME_GRID_H;

		out[0] = outX;
		out[1] = outY;

		return out;
	}

	public static float[] getNyoroIslandPosition(int x, int y) {
		return getNyoroIslandPosition(new float[2], x, y);
	}

	/**
	 * 原点からの座標を計算します。
	 *
	 * @param out [x, y]
	 */
	public static float[] getNyoroIslandPosition(float[] out, int x, int y) {
		float outX = NyoroIsland.NYORO_ISLAND_GRID_W * x / 2 + NyoroIsland.NYORO_ISLAND_BASE_X - NyoroIsland.NYORO_ISLAND_GRID_W * y / 2;
		float outY = NyoroIsland.NYORO_ISLAND_GRID_H * (-x - y) / 2 + NyoroIsland.NYORO_ISLAND_BASE_Y - NyoroIsland.NYORO_ISLAND_GRID_H;

		out[0] = outX;
		out[1] = outY;

		return out;
	}

	public static int[] getHomeTilePosition(final float x, final float y, final float farmSize) {
		// This is the same inversion as getTilePosition, using the home grid constants.
		float dX = x - MoominHouse.HOME_BASE_X * farmSize;
		float dY = MoominHouse.HOME_BASE_Y * farmSize - y;
		dY *= 2;
		float worldX = dY + dX;
		float worldY = (dY - dX) / 2;

		float tileX = worldX / (MoominHouse.HOME_GRID_W * farmSize);
		float tileY = worldY / (farmSize * MoominHouse.HOME_GRID_H);
		return new int[]{(int) (worldX < 0 ? tileX - 1 : tileX), (int) (worldY < 0 ? tileY - 1 : tileY)};
	}

	public static int[] getNyoroIslandTilePosition(final float x, final float y, final float farmSize) {
		float dX = x - NyoroIsland.NYORO_ISLAND_BASE_X * farmSize;
		float dY = NyoroIsland.NYORO_ISLAND_BASE_Y * farmSize - y;
		dY *= 2;
		float worldX = dY + dX;
		float worldY = (dY - dX) / 2;

		float tileX = worldX / (NyoroIsland.NYORO_ISLAND_GRID_W * farmSize);
		float tileY = worldY / (farmSize * NyoroIsland.NYORO_ISLAND_GRID_H);
		return new int[]{(int) (worldX < 0 ? tileX - 1 : tileX), (int) (worldY < 0 ? tileY - 1 : tileY)};
	}

	/**
	 * タップ位置からエリア数を計算します。
	 *
	 * @param x x座標
	 * @param y y座標
	 * @param farmSize 畑の規模
	 * @return [areaX, areaY]
	 */
	public static int[] getTilePosition(final float x, final float y, final float farmSize) {
		// The vertical offset is doubled so both axes count in width units, and then their sum and
		// difference give the distance along each cell axis. For example, with farmSize 1, the
		// point (2310, 3549) gives dX = 42, dY = 42, worldX = 84 and worldY = 0, which is cell (1,
		// 0).
		float dX = x - MoominValley.BASE_X * farmSize;
		float dY = MoominValley.BASE_Y * farmSize - y;
		dY *= 2;
		float worldX = dY + dX;
		float worldY = (dY - dX) / 2;

		float tileX = worldX / (MoominValley.GRID_W * farmSize);
		float tileY = worldY / (farmSize * MoominValley.GRID_H);
		// The int cast truncates toward zero, so negative values first lose 1. For example, -0.3
		// becomes -1, not 0.
		return new int[]{(int) (worldX < 0 ? tileX - 1 : tileX), (int) (worldY < 0 ? tileY - 1 : tileY)};
	}

	public static class MoominHouse {
		public static final int HOME_GRID_W = 60;
		public static final int HOME_GRID_H = 30;
		public static final int HOME_BASE_X = 660;
		public static final int HOME_BASE_Y = 990;
	}

	/**
	 * Lets callers map cells to points and taps to cells without knowing which grid is in use.
	 */
	public interface PositionCalculator {
		float[] getPosition(int areaX, int areaY);

		float[] getPosition(float[] out, int areaX, int areaY);

		/**
		 * タップ位置からエリア数を計算します。
		 * @param x x座標
		 * @param y y座標
		 * @param farmSize 畑の規模
		 * @return [areaX, areaY]
		 */
		int[] getTilePosition(final float x, final float y, final float farmSize);
	}

	public static class MoominValley implements PositionCalculator {
		public static MoominValley INSTANCE = new MoominValley();

		public static final int GRID_W = 84;
		public static final int GRID_H = GRID_W / 2;
		public static final int BASE_X = 2268;
		public static final int BASE_Y = 3570;

		public static final int FARM_SIZE_WIDTH = 7140;
		public static final int FARM_SIZE_HEIGHT = 3570;

		private MoominValley() {
		}

		@Override
		public float[] getPosition(final int areaX, final int areaY) {
			return getFarmPosition(areaX, areaY);
		}

		@Override
		public float[] getPosition(final float[] out, final int areaX, final int areaY) {
			return getFarmPosition(out, areaX, areaY);
		}

		@Override
		public int[] getTilePosition(final float x, final float y, final float farmSize) {
			return PositionUtil.getTilePosition(x, y, farmSize);
		}
	}

	public static class NyoroIsland implements PositionCalculator {
		public static NyoroIsland INSTANCE = new NyoroIsland();

		/**
		 * Island cells reuse the valley cell size, and only the base point differs.
		 */
		public static final int NYORO_ISLAND_GRID_W = MoominValley.GRID_W;
		public static final int NYORO_ISLAND_GRID_H = MoominValley.GRID_H;
		public static final int NYORO_ISLAND_BASE_X = 4160;
		public static final int NYORO_ISLAND_BASE_Y = 5300;

		private NyoroIsland() {
		}

		@Override
		public float[] getPosition(final int areaX, final int areaY) {
			return getNyoroIslandPosition(areaX, areaY);
		}

		@Override
		public float[] getPosition(final float[] out, final int areaX, final int areaY) {
			return getNyoroIslandPosition(out, areaX, areaY);
		}

		@Override
		public int[] getTilePosition(final float x, final float y, final float farmSize) {
			return PositionUtil.getNyoroIslandTilePosition(x, y, farmSize);
		}
	}

	public static class ViewToolScale {
		public static float calcMinScale(final float width, final float height) {
			return calcMinScale(width, height, 16f / 9f, 2.5f);
		}

		/**
		 * Ratios below min give MIN_SCALE. Above that, the value falls linearly and reaches
		 * MIN_MIN_SCALE at max, with no clamp beyond it. For example, a ratio of 2.1 with the
		 * default 16:9 to 2.5 bounds gives (2.1 - 1.778) / 0.722 ≈ 0.446, so 0.4 - 0.446 * 0.2 ≈
		 * 0.311.
		 */
		public static float calcMinScale(final float width, final float height, final float min, final float max) {
			final float ratio = width / height;
			if (ratio < min) {
				return MIN_SCALE;
			} else {
				return MIN_SCALE - ((ratio - min) / (max - min)) * (MIN_SCALE - MIN_MIN_SCALE);
			}
		}

		public static final float MIN_SCALE = 0.4f;
		public static final float MAX_SCALE = 1.0f;
		public static final float MIN_MIN_SCALE = 0.2f;
	}

	public static class IPhoneX {
		/**
		 * Each offset is nonzero only when the RootStage device flag is set: 10 for corners and
		 * 32.5 for the sensor housing.
		 */
		public static float getCornerOffsetX() {
			return RootStage.isIPhoneX ? 10 : 0;
		}

		public static float getCornerOffsetY() {
			return RootStage.isIPhoneX ? 10 : 0;
		}

		public static float getSensorHousingOffset() {
			return RootStage.isIPhoneX ? 65/2f : 0;
		}
	}
}
