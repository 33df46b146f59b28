/*
 * Builds a window tile of any size from one atlas region. The region is cut into about a quarter
 * for each edge band and the rest for the center band, in each axis, and the center band is
 * repeated to fill the requested size. A staged builder collects width, height and an optional
 * tint. The constructor then converts the size to unscaled units and precomputes pixel cuts on the
 * source region (IntHorizontal, IntVertical) and stretched target sizes with repeat counts
 * (FloatHorizontal, FloatVertical). get() turns these into two identical three-column groups: a
 * half-transparent black shadow offset behind the front copy, both wrapped in one group scaled by
 * SCALE.
 */
package com.quatera.moo.scene.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * 素材を縦横それぞれ 1/4 : 2/4 : 1/4 に分割し、中央部分を繰り返して任意サイズのタイルを生成する
 */
public final class Tile {
	private static final String TEXTURE = "image/common_1.txt";
	private static final String REGION = "common_window_tile";
	/**
	 * Scale applied to the finished group in get(); the constructor divides the requested size by
	 * it, so the layout is built at 1 / SCALE times that size.
	 */
	private static final float SCALE = 0.5f;
	/**
	 * Subtracted from the requested size in the constructor and added back to the outer group size
	 * in get(), leaving room for the shadow copy's 2-unit offset.
	 */
	private static final float SHADOW_SPACE = 2; // 影の領域
	private final TextureRegion region;
	private final float width;
	private final float height;
	/**
	 * Top-left pixel of the atlas region inside its texture; every cut below is an offset from it.
	 */
	private final Position pos;
	private final IntHorizontal hor;
	private final IntVertical ver;
	/**
	 * Target sizes in unscaled units: stretched edge sizes, the center fragment size and how many
	 * times it repeats.
	 */
	private final FloatHorizontal hSize;
	private final FloatVertical vSize;
	/**
	 * Optional tint set on each image in createImage; when empty the images keep their default
	 * color.
	 */
	private final Option<Color> colorOption;

	private Tile(final RootStage rootStage, final float width, final float height, final Option<Color> colorOption) {
		// Example: a requested width of 200 becomes (200 - 2) / 0.5 = 396 units before scaling.
		this.width = (width - SHADOW_SPACE) / SCALE; // 画像サイズのダウンスケールを考慮
		this.height = (height - SHADOW_SPACE) / SCALE; // 画像サイズのダウンスケールを考慮
		// The atlas must already be loaded in rootStage.assetManager, since AssetManager.get
		// throws for an asset that is not loaded.
		this.region = rootStage.assetManager.get(TEXTURE, TextureAtlas.class).findRegion(REGION);
		this.pos = new Position(region.getRegionX(), region.getRegionY());

		final int w = region.getRegionWidth();
		final int h = region.getRegionHeight();
		// Example: a 30-pixel-wide region gives pin 30 / 4 = 7, so left 7, center 16, right 7;
		// integer division puts any remainder into the center band.
		this.hor = new IntHorizontal(w, w / 4);
		this.ver = new IntVertical(h, h / 4);

		// Repeat counts use the source center band size, so each repeated fragment keeps its pixel
		// size and only the edges absorb the leftover space.
		final int hRepeat = calcRepeatTime(this.width, hor.center);
		final int vRepeat = calcRepeatTime(this.height, ver.middle);

		this.hSize = new FloatHorizontal(this.width, hor.center, hRepeat);
		this.vSize = new FloatVertical(this.height, ver.middle, vRepeat);

		this.colorOption = colorOption;
	}

	/**
	 * 画像タイル生成のビルダー
	 */
	public static TileBuilder create(final RootStage rootStage) {
		// Only the stage is checked here; width and height are checked by their builder setters.
		if (rootStage == null) {
			throw new IllegalArgumentException("null is not acceptable.");
		}
		return new Builder(rootStage);
	}

	/**
	 * Counts fragments of size w while the space left after them stays above 1.4 * w. Example: wh
	 * 396, w 16 stops at 24 repeats, leaving 12, so each edge gets 6. Once at least one fragment
	 * fits, the leftover ends between 0.4 * w and 1.4 * w; if wh is at most 1.4 * w the result is
	 * 0 and the two edges share the whole size.
	 */
	private static int calcRepeatTime(final float wh, final int w) {
		int repeat = 0;
		while (w * 1.4f < wh - (w * repeat)) {
			repeat++;
		}
		return repeat;
	}

	public Actor get() {
		final Group group = new Group();
		// Outer size adds the shadow space back so that the shifted shadow copy stays inside the
		// group's bounds.
		group.setSize(width + SHADOW_SPACE, height + SHADOW_SPACE);

		final Group shadow = innerGroup();
		for (final Actor actor : shadow.getChildren()) {
			// Runs after createImage, so this black, half-alpha color replaces any tint on the
			// shadow copy.
			actor.setColor(0, 0, 0, 0.5f);
		}
		group.addActor(shadow);
		// Shadow is added before the front copy so the front draws over it; the negative y offset
		// moves it down, as in place().
		PositionUtil.setAnchor(shadow, Align.topLeft, 2, -2);

		final Group front = innerGroup();
		group.addActor(front);
		PositionUtil.setAnchor(front, Align.topLeft, 0, 0);

		// Scaling the whole group by SCALE brings the unscaled layout back to about the requested
		// size, which is why the constructor divided by SCALE.
		group.setScale(SCALE);
		return group;
	}

	private Group innerGroup() {
		final Group shadow = new Group();
		shadow.setSize(width, height);

		// Each column is placed by absolute top-left offsets, so the call order only decides which
		// images draw over others.
		left(shadow);
		center(shadow);
		right(shadow);

		return shadow;
	}

	private void left(final Group group) {
		final Image top = imageOfTopLeft();
		group.addActor(top);
		place(top, 0, 0);

		// Middle pieces stack downward from the top edge, one fragment tall each; with repeat 0
		// none are added and the top and bottom pieces meet.
		for (int i = 0; i < vSize.repeat; i++) {
			final Image middle = imageOfMiddleLeft();
			group.addActor(middle);
			place(middle, 0, vSize.top + vSize.fragment * i);
		}

		final Image bottom = imageOfBottomLeft();
		group.addActor(bottom);
		// height - vSize.bottom equals vSize.top + fragment * repeat, so the bottom piece starts
		// right after the last middle piece.
		place(bottom, 0, height - vSize.bottom);
	}

	private void center(final Group group) {
		for (int i = 0; i < hSize.repeat; i++) {
			final Image top = imageOfTopCenter();
			group.addActor(top);
			place(top, hSize.left + hSize.fragment * i, 0);
		}

		// The interior is one image stretched over all repeats rather than repeated pieces; with
		// repeat 0 in an axis its size along that axis is 0.
		final Image middle = imageOfMiddleCenter();
		group.addActor(middle);
		place(middle, hSize.left, vSize.top);

		for (int i = 0; i < hSize.repeat; i++) {
			final Image bottom = imageOfBottomCenter();
			group.addActor(bottom);
			place(bottom, hSize.left + hSize.fragment * i, height - vSize.bottom);
		}
	}

	private void right(final Group group) {
		final Image top = imageOfTopRight();
		group.addActor(top);
		// width - hSize.right equals hSize.left + fragment * repeat, so the right column starts
		// where the last center fragment ends.
		place(top, width - hSize.right, 0);

		for (int i = 0; i < vSize.repeat; i++) {
			final Image middle = imageOfMiddleRight();
			group.addActor(middle);
			place(middle, width - hSize.right, vSize.top + vSize.fragment * i);
		}

		final Image bottom = imageOfBottomRight();
		group.addActor(bottom);
		place(bottom, width - hSize.right, height - vSize.bottom);
	}

	/**
	 * Converts a top-down offset into a top-left anchor with a negated y, so a positive fromTop
	 * moves the actor down.
	 */
	private static void place(final Actor actor, final float fromLeft, final float fromTop) {
		PositionUtil.setAnchor(actor, Align.topLeft, fromLeft, -fromTop);
	}

	private Image createImage(final TextureRegion partial, final float w, final float h) {
		final Image image = new Image(partial);
		// Setting the size stretches the cut pixels: edge pieces are scaled to their fitted sizes,
		// while the center fragments keep their source size.
		image.setSize(w, h);
		colorOption.ifPresent(new Consumer<Color>() {
			@Override
			public void accept(final Color color) {
				image.setColor(color);
			}
		});
		return image;
	}

	/** 以降、画像の切り取り位置は小数点を考慮しないパターンで計算 **/
	private Image imageOfTopLeft() {
		// Texture coordinates are pos plus the offsets from hor.center()/right() and
		// ver.middle()/bottom(); the fields with the same names are band sizes, not offsets.
		final TextureRegion partial = new TextureRegion(region.getTexture(), pos.x, pos.y, hor.left, ver.top);
		final Image image = createImage(partial, hSize.left, vSize.top);
		return image;
	}

	private Image imageOfTopCenter() {
		final TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.center(), pos.y, hor.center, ver.top);
		final Image image = createImage(partial, hSize.fragment, vSize.top);
		return image;
	}

	private Image imageOfTopRight() {
		final TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.right(), pos.y, hor.right, ver.top);
		final Image image = createImage(partial, hSize.right, vSize.top);
		return image;
	}

	private Image imageOfMiddleLeft() {
		final TextureRegion partial = new TextureRegion(region.getTexture(), pos.x, pos.y + ver.middle(), hor.left, ver.middle);
		final Image image = createImage(partial, hSize.left, vSize.fragment);
		return image;
	}

	private Image imageOfMiddleCenter() {
		final TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.center(), pos.y + ver.middle(), hor.center, ver.middle);
		// The source is a single center cell, but the target covers fragment * repeat in both
		// axes, so that cell's pixels are stretched across the whole interior.
		final Image image = createImage(partial, hSize.fragment * hSize.repeat, vSize.fragment * vSize.repeat);
		return image;
	}

	private Image imageOfMiddleRight() {
		final TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.right(), pos.y + ver.middle(), hor.right, ver.middle);
		final Image image = createImage(partial, hSize.right, vSize.fragment);
		return image;
	}

	private Image imageOfBottomLeft() {
		final TextureRegion partial = new TextureRegion(region.getTexture(), pos.x, pos.y + ver.bottom(), hor.left, ver.bottom);
		final Image image = createImage(partial, hSize.left, vSize.bottom);
		return image;
	}

	private Image imageOfBottomCenter() {
		final TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.center(), pos.y + ver.bottom(), hor.center, ver.bottom);
		final Image image = createImage(partial, hSize.fragment, vSize.bottom);
		return image;
	}

	private Image imageOfBottomRight() {
		final TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.right(), pos.y + ver.bottom(), hor.right, ver.bottom);
		final Image image = createImage(partial, hSize.right, vSize.bottom);
		return image;
	}

	/**
	 * リージョン上の座標を扱うデータクラス
	 */
	private class Position {
		final int x;
		final int y;

		private Position(final int x, final int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * 水平方向のリージョン座標を扱うデータクラス
	 */
	private class IntHorizontal {
		/** 左角 **/
		private final int left;
		/** 中心 **/
		private final int center;
		/** 右角 **/
		private final int right;

		/**
		 * 素材の幅からタイルの座標を算出するコンストラクタ
		 */
		private IntHorizontal(final int w, final int pin) {
			// Each edge takes pin pixels and the center takes the rest.
			this(pin, w - (pin * 2), pin);
		}

		private IntHorizontal(final int left, final int center, final int right) {
			this.left = left;
			this.center = center;
			this.right = right;
		}

		/**
		 * Returns the x offset where the center band starts, which equals the left band width; the
		 * field center is the band width instead.
		 */
		int center() {
			return this.left;
		}

		/**
		 * x offset of the right band: left band width plus center band width.
		 */
		int right() {
			return this.left + this.center;
		}

		@Override
		public String toString() {
			return "|-" + left + "-+-" + center + "-+-" + right + "-|";
		}
	}

	/**
	 * 垂直方向のリージョン座標を扱うデータクラス
	 */
	private class IntVertical {
		final int top;
		final int middle;
		final int bottom;

		private IntVertical(final int h, final int pin) {
			this(pin, h - (pin * 2), pin);
		}

		private IntVertical(final int top, final int middle, final int bottom) {
			this.top = top;
			this.middle = middle;
			this.bottom = bottom;
		}

		/**
		 * y offset where the middle band starts, equal to the top band height; the field middle is
		 * the band height.
		 */
		int middle() {
			return this.top;
		}

		/**
		 * y offset of the bottom band: top height plus middle height.
		 */
		int bottom() {
			return this.top + this.middle;
		}

		@Override
		public String toString() {
			return "|-" + top + "-+-" + middle + "-+-" + bottom + "-|";
		}
	}

	/**
	 * 水平方向のフィッティングを扱うデータクラス
	 */
	private class FloatHorizontal {
		final float left;
		final int fragment;
		final int repeat;
		final float right;

		private FloatHorizontal(final float w, final int fragment, final int repeat) {
			// Splits what the repeated fragments leave over equally between left and right as
			// floats, so edge sizes can be fractional.
			this((w - (fragment * repeat)) / 2, fragment, repeat, (w - (fragment * repeat)) / 2);
		}

		private FloatHorizontal(final float left, final int fragment, final int repeat, final float right) {
			this.left = left;
			this.fragment = fragment;
			this.repeat = repeat;
			this.right = right;
		}

		@Override
		public String toString() {
			return "|-" + left + "-+-" + fragment + " x " + repeat + "-+-" + right + "-|";
		}
	}

	/**
	 * 垂直方向のフィッティングを扱うデータクラス
	 */
	private class FloatVertical {
		final float top;
		final int fragment;
		final int repeat;
		final float bottom;

		private FloatVertical(final float h, final int fragment, final int repeat) {
			// Same split as FloatHorizontal, between top and bottom.
			this((h - (fragment * repeat)) / 2, fragment, repeat, (h - (fragment * repeat)) / 2);
		}

		private FloatVertical(final float top, final int fragment, final int repeat, final float bottom) {
			this.top = top;
			this.fragment = fragment;
			this.repeat = repeat;
			this.bottom = bottom;
		}

		@Override
		public String toString() {
			return "|-" + top + "-+-" + fragment + " x " + repeat + "-+-" + bottom + "-|";
		}
	}

	/**
	 * First builder stage; each stage interface exposes only the next setter, so calls go width,
	 * then height, then a color choice.
	 */
	public interface TileBuilder {
		/**
		 * 幅を設定
		 *
		 * @param width 0より大きなfloat値
		 * @throws IllegalArgumentException 0以下の値が指定された場合
		 */
		HeightSetting width(float width) throws IllegalArgumentException;
	}

	public interface HeightSetting {
		/**
		 * 高さを設定
		 *
		 * @param height 0より大きなfloat値
		 */
		ColorSetting height(float height) throws IllegalArgumentException;
	}

	public interface ColorSetting {
		/**
		 * デフォルトのカラーを使用
		 */
		Tile useDefaultColor();

		/**
		 * カラーを変更
		 *
		 * @param red 0~1のfloat値
		 * @param green 0~1のfloat値
		 * @param blue 0~1のfloat値
		 * @param alpha 0~1のfloat値
		 */
		Tile withColor(float red, float green, float blue, float alpha);

		/**
		 * カラーを変更
		 *
		 * @param color 設定するColorインスタンス
		 */
		Tile withColor(Color color);
	}

	/**
	 * Implements all three stages and returns itself from each; the Tile is built only at the
	 * color step, from the stored width and height.
	 */
	private static class Builder implements TileBuilder, HeightSetting, ColorSetting {
		private float width;
		private float height;
		private RootStage rootStage;

		private Builder(final RootStage rootStage) {
			this.rootStage = rootStage;
		}

		@Override
		public HeightSetting width(final float width) throws IllegalArgumentException {
			if (width <= 0) {
				throw new IllegalArgumentException("width value is expected to be larger than 0.");
			}
			this.width = width;
			return this;
		}

		@Override
		public ColorSetting height(final float height) throws IllegalArgumentException {
			if (height <= 0) {
				throw new IllegalArgumentException("height value is expected to be larger than 0.");
			}
			this.height = height;
			return this;
		}

		/**
		 * Public but not declared in any stage interface; all three color methods end here.
		 */
		public Tile withColor(final Option<Color> color) {
			return new Tile(rootStage, width, height, color);
		}

		@Override
		public Tile useDefaultColor() {
			return withColor(Option.<Color>empty());
		}

		@Override
		public Tile withColor(final Color color) {
			// Option.of maps a null color to empty, so withColor(null) behaves like
			// useDefaultColor.
			return withColor(Option.of(color));
		}

		@Override
		public Tile withColor(final float red, final float green, final float blue, final float alpha) {
			final Color color = new Color(red, green, blue, alpha);
			return withColor(Option.of(color));
		}
	}

	private static interface Consumer<T> {
		void accept(T t);
	}

	private static class Option<T> {
		/**
		 * Shared empty instance; empty() casts it to any element type, which works because it
		 * holds no value.
		 */
		private static final Option<?> EMPTY = new Option<>();
		private final T val;
		private final boolean empty;

		private static <T> Option<T> empty() {
			@SuppressWarnings("unchecked")
			final Option<T> t = (Option<T>) EMPTY;
			return t;
		}

		private static <T> Option<T> of(T t) {
			return t == null ? Option.<T>empty() : new Option<>(t);
		}

		private Option() {
			this.val = null;
			this.empty = true;
		}

		private Option(final T t) {
			if (t == null) {
				throw new IllegalArgumentException("null is not acceptable.");
			}
			this.val = t;
			this.empty = false;
		}

		T getOrElse(final T t) {
			return this.empty ? t : val;
		}

		boolean isEmpty() {
			return this.empty;
		}

		void ifPresent(final Consumer<? super T> consumer) {
			if (!this.empty) {
				consumer.accept(val);
			}
		}
	}
}
