/*
 * Builds a scene2d frame actor of any requested size from one atlas region, cut into a 3x3 grid of
 * quarter-size ends and a half-size centre. The constructor turns the requested size into a
 * doubled internal size, counts how many centre fragments fit, and splits what is left evenly
 * between the two ends. get() then builds the grid twice: once tinted half-transparent black and
 * offset as a shadow, once in front. It then halves the whole group. The only way in is create(),
 * then width, then height, then a colour step, which reaches the private constructor.
 */
package com.quatera.moo.scene.quest;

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
 * 枠タイルアクター生成クラス.<br/>
 */
public final class Tile {
	/** テクスチャ.　{@code AssetManager#get(String, Class)} に渡すファイルパスを指定する */
	private static final String TEXTURE = "image/common_1.txt";
	/** テクスチャファイル中の領域. {@link TextureAtlas#findRegion(String)} に渡す領域名を指定する */
	private static final String REGION = "common_window_tile";
	/**
	 * 枠タイルの画像サイズ縮小率.<br/>
	 * <p>内部では拡大したサイズで組み立て、最後にこの比率で縮小して表示する</p>
	 */
	private static final float SCALE = 1f / 2;
	/**
	 * 影のために確保する空間.<br/>
	 * <p>影は本体から右下方向にこの値だけずらして描画される</p>
	 */
	private static final float SHADOW_SPACE = 2f;

	/** テクスチャ上の {@link #REGION} 領域の左上座標. */
	private final Position pos;
	/**
	 * Horizontal pixel split of the region into a quarter-width left end, the remaining centre,
	 * and a quarter-width right end; a region 64 wide gives 16, 32, 16.
	 */
	private final IntHorizontal hor;
	/**
	 * Vertical counterpart of hor, cut the same way from the region height.
	 */
	private final IntVertical ver;

	/** 縦の枠タイルの高さ. */
	private final float height;
	/** 横の枠タイルの幅. */
	private final float width;

	/** 横方向の枠タイルのサイズ詳細. */
	private final FloatHorizontal hSize;
	/** 縦方向の枠タイルのサイズ詳細. */
	private final FloatVertical vSize;

	/** 枠タイルを構成するアトラス領域.*/
	private final TextureRegion region;
	/** 枠タイルの色. 未指定の場合は{@link Option#empty()}を指定する. */
	private final Option<Color> colorOption;

	/**
	 * 枠タイルを受け取ったサイズのアクターを作成する.
	 * @param width 実際にタイルが確保する領域の幅値
	 * @param height 実際にタイルが確保する領域の高さ
	 * @param colorOption 枠タイルの色設定. デフォルト色の場合は{@link Option#empty()}を指定する
	 *                    色を指定する場合は{@link Option#of(Object)}で設定値を渡す
	 */
	private Tile(RootStage rootStage, float width, float height, Option<Color> colorOption){
		// Takes off the shadow margin, then divides by SCALE so all later layout works in doubled
		// units; a requested width of 100 becomes (100 - 2) / 0.5 = 196.
		this.width = (width - SHADOW_SPACE) / SCALE;
		this.height = (height - SHADOW_SPACE) / SCALE;

		// AssetManager.get throws if the atlas has not been loaded yet, so the asset must be
		// loaded before a Tile is built.
		region = rootStage.assetManager.get(TEXTURE, TextureAtlas.class).findRegion(REGION);
		pos = new Position(region.getRegionX(), region.getRegionY());

		final int w = region.getRegionWidth();
		final int h = region.getRegionHeight();
		// Integer division sets the end size; a width of 66 gives ends of 16 and a centre of 66 -
		// 32 = 34.
		hor = new IntHorizontal(w, w / 4);
		ver = new IntVertical(h, h / 4);

		// Repeat counts use the source centre size as the fragment length, so one centre fragment
		// is drawn at its texture size in doubled units.
		final int hRepeat = Tile.calcRepeatTime(this.width, hor.center);
		final int vRepeat = Tile.calcRepeatTime(this.height, ver.middle);

		// Each end receives half of what the repeated fragments leave over, so the end images are
		// stretched or shrunk rather than kept at their texture size.
		hSize = new FloatHorizontal(this.width, hor.center, hRepeat);
		vSize = new FloatVertical(this.height, ver.middle, vRepeat);

		this.colorOption = colorOption;
	}

	/*
	 * ############################
	 * # static methods
	 * ############################
	 */
	public static TileBuilder create(RootStage rootStage) {
		// Rejecting null here makes the failure show up at create() rather than later, when the
		// constructor dereferences assetManager.
		if (rootStage == null) {
			throw new IllegalArgumentException("null is not acceptable.");
		}
		return new Builder(rootStage);
	}

	/**
	 * 枠タイルの拡大縮小画像のリピート回数を計算する.<br/>
	 * @param length 枠タイル画像を貼り付けたい長さ方向の幅
	 *                 {@link #hSize}であれば{@link #width}, {@link #vSize}であれば{@link #height}を指定する
	 * @param fragment 枠タイルの分割片のサイズ. {@code hor.center} か {@code ver.middle} を渡す
	 * @return 分割片を繰り返す回数
	 */
	private static int calcRepeatTime(float length, int fragment) {
		// Counts fragments while more than 1.4 fragments of length remain; for length 196 and
		// fragment 32 the remainders go 196, 164, 132, 100, 68, 36, and the loop stops at 5,
		// leaving 36 to split.
		int time = 0;
		// After the last step the remainder lies between 0.4 and 1.4 fragments, so each end ends
		// up between 0.2 and 0.7 of a fragment.
		while (fragment * 1.4f < length - (fragment * time)) {
			time++;
		}
		return time;
	}

	/*
	 * ############################
	 * # object interface
	 * ############################
	 */
	public Actor get() {
		Group group = new Group();
		// The outer group reserves the shadow margin on the right and bottom, in addition to the
		// internal frame size.
		group.setSize(width + SHADOW_SPACE, height + SHADOW_SPACE);

		// The shadow is added first so that the front copy, added later, draws on top of it.
		Group shadow = innerGroup();
		for (Actor actor : shadow.getChildren()) {
			// Setting the colour after createImage replaces any custom tint, so the shadow stays
			// translucent black whatever colour was chosen.
			actor.setColor(0f, 0f, 0f, 0.5f);
		}
		group.addActor(shadow);
		// Shifts the shadow copy SHADOW_SPACE right and SHADOW_SPACE down from the top-left
		// corner.
		PositionUtil.setAnchor(shadow, Align.topLeft, SHADOW_SPACE, -SHADOW_SPACE);

		Group front = innerGroup();
		group.addActor(front);
		PositionUtil.setAnchor(front, Align.topLeft, 0, 0);

		/*
		 * 実際には (width,height + SHADOW_SPACE) x SCALE のサイズで表示される
		 */
		group.setScale(SCALE);
		return group;
	}

	private Group innerGroup() {
		// Creates fresh images on every call, because a scene2d actor can have only one parent and
		// get() needs two separate copies.
		Group shadow = new Group();
		shadow.setSize(width, height);

		/*
		 * 左
		 */
		left(shadow);
		/*
		 * 中央
		 */
		center(shadow);
		/*
		 * 右
		 */
		right(shadow);

		return shadow;
	}

	private void left(Group group) {
		/*
		 * 左上
		 */
		Actor topLeft = imageOfTopLeft();
		group.addActor(topLeft);
		// The left column sits at x 0; y advances downward from the top as the pieces are placed.
		float x = 0;
		float y = 0;
		Tile.place(topLeft, x, y);

		/*
		 * 左中央
		 */
		for (int i = 0; i < vSize.repeat; ++i) {
			Actor actor = imageOfMiddleLeft();
			group.addActor(actor);
			// Middle pieces start right below the top end and are stacked one fragment apart.
			y = vSize.top + (vSize.fragment * i);
			Tile.place(actor, x, y);
		}

		/*
		 * 左下
		 */
		Actor bottomLeft = imageOfBottomLeft();
		group.addActor(bottomLeft);
		// The bottom end is placed against the bottom edge, so the top end, the fragments and the
		// bottom end fill the height exactly.
		y = height - vSize.bottom;
		Tile.place(bottomLeft, x, y);

	}

	private void center(Group group) {
		/*
		 * 中上
		 */
		for (int i = 0; i < hSize.repeat; ++i) {
			Actor actor = imageOfTopCenter();
			group.addActor(actor);
			// Top-edge fragments run from the end of the left end; with left 18 and fragment 32,
			// the x values are 18, 50, 82 and so on.
			float x = hSize.left + (hSize.fragment * i);
			Tile.place(actor, x, 0);
		}

		/*
		 * 中中
		 */
		Actor middleCenter = imageOfMiddleCenter();
		group.addActor(middleCenter);
		// One image stretched over all repeat rows and columns fills the interior, instead of one
		// image per cell.
		Tile.place(middleCenter, hSize.left, vSize.top);

		/*
		 * 中下
		 */
		for (int i = 0; i < hSize.repeat; ++i) {
			Actor actor = imageOfBottomCenter();
			group.addActor(actor);
			float x = hSize.left + (hSize.fragment * i);
			// Same top position as the bottom-left end, so the bottom edge lines up.
			float y = height - vSize.bottom;
			Tile.place(actor, x, y);
		}
	}

	private void right(Group group) {
		/*
		 * 右上
		 */
		Actor actor = imageOfTopRight();
		group.addActor(actor);
		// The right column starts where the right end meets the right edge; with width 196 and
		// right 18 that is x 178.
		float x = width - hSize.right;
		float y = 0;
		Tile.place(actor, x, y);

		/*
		 * 右中
		 */
		for (int i = 0; i < vSize.repeat; ++i) {
			Actor a = imageOfMiddleRight();
			group.addActor(a);
			y = vSize.top + (vSize.fragment * i);
			Tile.place(a, x, y);
		}

		/*
		 * 右下
		 */
		actor = imageOfBottomRight();
		group.addActor(actor);
		y = height - vSize.bottom;
		Tile.place(actor, x, y);

	}

	private static void place(Actor actor, float fromLeft, float fromTop) {
		// Negates the top distance so callers pass positive downward offsets to the top-left
		// anchor.
		PositionUtil.setAnchor(actor, Align.topLeft, fromLeft, -fromTop);
	}

	private Image createImage(TextureRegion partial, float w, float h) {
		final Image image = new Image(partial);
		image.setSize(w, h);
		// Tints each piece only when a colour was given; otherwise the image keeps the texture's
		// own colours.
		colorOption.ifPresent(new Consumer<Color>() {
			@Override
			public void accept(Color color) {
				image.setColor(color);
			}
		});
		return image;
	}

	/*
	 * ###############################
	 * # image generator
	 * ###############################
	 */
	private Image imageOfTopLeft() {
		// Texture coordinates come from the region's origin in the atlas, so every piece is a
		// sub-rectangle of the same texture.
		TextureRegion partial = new TextureRegion(region.getTexture(), pos.x, pos.y, hor.left, ver.top);
		return createImage(partial, hSize.left, vSize.top);
	}

	private Image imageOfTopCenter() {
		// hor.center() is the x offset of the centre column (equal to the left width), while the
		// field hor.center is its width.
		TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.center(), pos.y, hor.center, ver.top);
		return createImage(partial, hSize.fragment, vSize.top);
	}

	private Image imageOfTopRight() {
		TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.right(), pos.y, hor.right, ver.top);
		return createImage(partial, hSize.right, vSize.top);
	}

	private Image imageOfMiddleLeft() {
		TextureRegion partial = new TextureRegion(region.getTexture(), pos.x, pos.y + ver.middle(), hor.left, ver.middle);
		return createImage(partial, hSize.left, vSize.fragment);
	}

	private Image imageOfMiddleCenter() {
		TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.center(), pos.y + ver.middle(), hor.center, ver.middle);
		// The centre texel block is stretched to cover the full interior behind all edge
		// fragments.
		return createImage(partial, hSize.fragment * hSize.repeat, vSize.fragment * vSize.repeat);
	}

	private Image imageOfMiddleRight() {
		TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.right(), pos.y + ver.middle(), hor.right, ver.middle);
		return createImage(partial, hSize.right, vSize.fragment);
	}

	private Image imageOfBottomLeft() {
		TextureRegion partial = new TextureRegion(region.getTexture(), pos.x, pos.y + ver.bottom(), hor.left, ver.bottom);
		return createImage(partial, hSize.left, vSize.bottom);
	}

	private Image imageOfBottomCenter() {
		TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.center(), pos.y + ver.bottom(), hor.center, ver.bottom);
		return createImage(partial, hSize.fragment, vSize.bottom);
	}

	private Image imageOfBottomRight() {
		TextureRegion partial = new TextureRegion(region.getTexture(), pos.x + hor.right(), pos.y + ver.bottom(), hor.right, ver.bottom);
		return createImage(partial, hSize.right, vSize.bottom);
	}

	/*
	 * ###############################
	 * # builder インタフェース
	 * ###############################
	 */
	public interface TileBuilder {
		/**
		 * width
		 * @param width 幅値を指定する. 0以下を指定した場合は例外を投げる
		 * @throws IllegalArgumentException
		 */
		HeightSetting width(float width) throws IllegalArgumentException;
	}

	public interface HeightSetting {
		/**
		 * height
		 * @param height 高さを指定する. 0以下を指定した場合は例外を投げる.
		 * @throws IllegalArgumentException
		 */
		ColorSetting height(float height) throws IllegalArgumentException;
	}

	public interface ColorSetting {
		/**
		 * デフォルト色を使う
		 */
		Tile useDefaultColor();

		/**
		 * 独自に色指定
		 */
		Tile withColor(float red, float green, float blue, float alpha);

		/**
		 * 独自に色指定
		 */
		Tile withColor(Color color);
	}

	/**
	 * A single object carries all three builder steps and returns itself from each, so the chain
	 * can only be called in the order width, height, colour.
	 */
	private static class Builder implements TileBuilder, HeightSetting, ColorSetting {
		private float width;
		private float height;
		private RootStage rootStage;

		private Builder(RootStage rootStage) {
			this.rootStage = rootStage;
		}

		@Override
		public HeightSetting width(float width) throws IllegalArgumentException {
			// Zero and negative widths are rejected; height below is checked the same way.
			if (width <= 0f) {
				throw new IllegalArgumentException("width value is expected to be larger than 0.");
			}
			this.width = width;
			return this;
		}

		@Override
		public ColorSetting height(float height) throws IllegalArgumentException {
			if (height <= 0) {
				throw new IllegalArgumentException("height value is expected to be larger than 0.");
			}
			this.height = height;
			return this;
		}

		/**
		 * Left out of the interfaces, so callers reach it only through the colour methods; passing
		 * null through withColor(Color) still yields the default colour, because Option.of maps
		 * null to empty.
		 */
		public Tile withColor(Option<Color> colorOption) {
			return new Tile(rootStage, width, height, colorOption);
		}

		@Override
		public Tile useDefaultColor() {
			return withColor(Option.<Color>empty());
		}

		@Override
		public Tile withColor(Color color) {
			return withColor(Option.of(color));
		}

		@Override
		public Tile withColor(float red, float green, float blue, float alpha) {
			Color color = new Color(red, green, blue, alpha);
			return withColor(Option.of(color));
		}

	}

	/*
	 * ###############################
	 * # pojo
	 * ###############################
	 */
	private class FloatHorizontal {
		final float left;
		final int fragment;
		final int repeat;
		final float right;

		private FloatHorizontal(float width, int fragment, int repeat) {
			// Splits the leftover evenly between the two ends; with width 196, fragment 32 and
			// repeat 5, both ends are 18.
			this((width - (fragment * repeat)) / 2, fragment, repeat, (width - (fragment * repeat)) / 2);
		}

		private FloatHorizontal(float left, int fragment, int repeat, float right) {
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

	private class FloatVertical {
		final float top;
		final int fragment;
		final int repeat;
		final float bottom;

		private FloatVertical(float height, int fragment, int repeat) {
			// Vertical counterpart: the leftover height is split evenly into top and bottom.
			this((height - (fragment * repeat)) / 2, fragment, repeat, (height - (fragment * repeat)) / 2);
		}

		private FloatVertical(float top, int fragment, int repeat, float bottom) {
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
	 * 枠タイル画像の横方向の分割(左・中央・右)を持つ
	 */
	private class IntHorizontal {
		private final int left;
		private final int center;
		private final int right;

		private IntHorizontal(int width, int ends) {
			this(ends, width - (ends * 2), ends);
		}

		private IntHorizontal(int left, int center, int right) {
			this.left = left;
			this.center = center;
			this.right = right;
		}

		int center() {
			// The centre column begins right after the left end, so its offset equals the left
			// width.
			return left;
		}

		int right() {
			// The right end begins after the left end and the centre; for 16/32/16 this is 48.
			return left + center;
		}

		@Override
		public String toString() {
			return "|-" + left + "-+-" + center + "-+-" + right + "-|";
		}
	}

	private class IntVertical {
		final int top;
		final int middle;
		final int bottom;

		private IntVertical(int height, int ends) {
			this(ends, height - (ends * 2), ends);
		}

		private IntVertical(int top, int middle, int bottom) {
			this.top = top;
			this.middle = middle;
			this.bottom = bottom;
		}

		int middle() {
			// The middle row begins right after the top end, so its offset equals the top height.
			return top;
		}

		int bottom() {
			return top + middle;
		}

		@Override
		public String toString() {
			return "|-" + top + "-+-" + middle + "-+-" + bottom + "-|";
		}
	}

	private class Position {
		final int x;
		final int y;

		private Position(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * コンシューマー
	 */
	private interface Consumer<T> {
		/**
		 * 値を受け取って処理する.
		 * @param t 処理対象の値
		 */
		void accept(T t);
	}

	/**
	 * Java8のOptionalと同様の機能を提供.
	 * @param <T> Optionalのタイプ指定
	 */
	private static class Option<T> {
		/**
		 * One empty instance is shared; the unchecked cast in empty() cannot go wrong because that
		 * instance holds no value.
		 */
		private static final Option<?> EMPTY = new Option<>();
		private final T val;
		private final boolean empty;

		/**
		 * 空のOptionalを生成する.
		 * @param <T> Optionalのタイプ指定
		 */
		private static <T> Option<T> empty() {
			@SuppressWarnings("unchecked")
			Option<T> emptyOption = (Option<T>)EMPTY;
			return emptyOption;
		}

		/**
		 * nullableなOptionalを生成する.
		 * @param t null以外のOptionalと解釈されるオブジェクト
		 * @param <T> Optionalのタイプ指定
		 */
		private static <T> Option<T> of(T t) {
			// Unlike the constructor, of accepts null and returns the shared empty instance
			// instead of throwing.
			return t == null ? Option.<T>empty() : new Option<>(t);
		}

		private Option() {
			this.val = null;
			this.empty = true;
		}

		private Option(T val) {
			// Non-empty Options always hold a value, so ifPresent and getOrElse never hand out
			// null from a present Option.
			if (val == null) {
				throw new IllegalArgumentException("null is not acceptable.");
			}
			this.val = val;
			this.empty = false;
		}

		T getOrElse(T defaultValue) {
			return empty ? defaultValue : val;
		}

		boolean isEmpty() {
			return empty;
		}

		/**
		 * 空のOptionalだった場合は何もせずにやり過ごす.
		 * @param consumer Optionalに適用する処理. {@link #isEmpty()} が true の場合は何もせずに終了する
		 */
		void ifPresent(Consumer<? super T> consumer) {
			if (!empty) {
				consumer.accept(val);
			}
		}
	}

}
