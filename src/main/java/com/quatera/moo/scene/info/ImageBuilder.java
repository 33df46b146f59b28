/*
 * Builds a scene2d Image from a TextureAtlas region through a fixed chain of stage interfaces, all
 * implemented by one Impl that records each choice in fields and returns itself. The chain runs:
 * atlas, region, optional index, optional region crop, size, scale, either a fill colour or a
 * shadow, optional touchability, parent group, optional z-index, optional invisibility, anchor and
 * offsets. The last offset call runs create, which fetches the atlas through the RootStage asset
 * manager, adds any shadow and then the image to the parent, and positions both. fitInWidth and
 * fitIfWidthIsLargerThan supply width-based scale rules. Each call to with starts a fresh Impl.
 */
package com.quatera.moo.scene.info;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.info.BuilderBase.Belonging;
import com.quatera.moo.scene.info.BuilderBase.LayerPositioning;
import com.quatera.moo.scene.info.BuilderBase.Position;
import com.quatera.moo.scene.info.BuilderBase.PositionCalculation;
import com.quatera.moo.scene.info.BuilderBase.Positioning;
import com.quatera.moo.scene.info.BuilderBase.PositioningX;
import com.quatera.moo.scene.info.BuilderBase.PositioningY;
import com.quatera.moo.scene.info.BuilderBase.TouchableSetting;
import com.quatera.moo.scene.info.BuilderBase.VisibleSetting;

public final class ImageBuilder {

	private ImageBuilder() {}

	/**
	 * Rejects a null stage up front, because getRegion reads its asset manager only when the chain
	 * ends.
	 */
	public static AtlasSetting with(RootStage rootStage) {
		if (rootStage == null) throw new IllegalArgumentException("root stage cannot be null");
		return new Impl(rootStage);
	}

	/**
	 * Delegates to with, so the same null check applies.
	 */
	public static AtlasSetting imageWith(RootStage rootStage) {
		return with(rootStage);
	}

	/**
	 * Scale that makes the image exactly desiredWidth wide: desiredWidth 200 gives 0.5 on a
	 * 400-wide image and 2 on a 100-wide one. A zero width throws instead of dividing by zero.
	 */
	public static WidthFitting fitInWidth(final float desiredWidth) {
		return new WidthFitting() {
			@Override
			public float calculateScale(float imageSize) throws IllegalArgumentException {
				if (imageSize == 0f) throw new IllegalArgumentException("0 is not acceptable");
				return desiredWidth / imageSize;
			}
		};
	}

	/**
	 * Only ever shrinks: with desiredWidth 200, a 400-wide image gets 0.5 while a 150-wide one
	 * keeps 1. Equal width also gives 1, since the test is strictly greater.
	 */
	public static WidthFitting fitIfWidthIsLargerThan(final float desiredWidth) {
		return new WidthFitting() {
			@Override
			public float calculateScale(float imageSize) throws IllegalArgumentException {
				if (imageSize == 0f) throw new IllegalArgumentException("0 is not acceptable");
				boolean condition = imageSize > desiredWidth;
				return condition ? desiredWidth / imageSize : 1f;
			}
		};
	}

	public interface AtlasSetting {
		RegionSetting atlas(String atlasFile);
	}

	public interface RegionSetting {
		IndexSetting region(String regionName);
	}

	/**
	 * Skipping at leaves index at -1, which getRegion reads as a lookup by name alone.
	 */
	public interface IndexSetting extends RegionEditing {
		RegionEditing at(int index);
	}

	/**
	 * editRegion is optional; without it the region is used as found in the atlas.
	 */
	public interface RegionEditing extends WidthSetting {
		RegionEditPositionX editRegion();
	}

	/**
	 * moveLeft and moveUp store negated values, so each shift is kept as a rightward or downward
	 * amount in texture pixels.
	 */
	public interface RegionEditPositionX {
		RegionEditPositionY moveLeft(int moveRegionLeft);

		RegionEditPositionY moveRight(int moveRegionRight);

		RegionEditPositionY moveHorizontal0();
	}

	public interface RegionEditPositionY {
		RegionEditWidth moveUp(int moveRegionUp);

		RegionEditWidth moveDown(int moveRegionDown);

		RegionEditWidth moveVertical0();
	}

	/**
	 * useLeftWidth keeps what remains after the horizontal shift (region width minus the rightward
	 * shift); cutWidth sets an explicit width; useOriginalWidth keeps the atlas width.
	 */
	public interface RegionEditWidth {
		RegionEditHeight cutWidth(int width);

		RegionEditHeight useLeftWidth();

		RegionEditHeight useOriginalWidth();
	}

	public interface RegionEditHeight {
		WidthSetting cutHeight(int height);

		WidthSetting useLeftHeight();

		WidthSetting useOriginalHeight();
	}

	/**
	 * defaultSize sizes the image to the region's pixel size; width must be followed by height,
	 * and both replace that size.
	 */
	public interface WidthSetting {
		ScaleForWidthSetting defaultSize();

		HeightSetting width(float width);
	}

	public interface HeightSetting {
		ScaleForWidthSetting height(float height);
	}

	/**
	 * Scaling is optional: this stage also extends the colour and shadow stages, so either can
	 * follow directly.
	 */
	public interface ScaleForWidthSetting extends ColorRedSetting {
		ColorRedSetting scale(float scale);

		ScaleForHeightSetting widthScale(float widthScale);
		
		ColorRedSetting scale(WidthFitting scaleFitting);
	}

	public interface ScaleForHeightSetting {
		ColorRedSetting heightScale(float heightScale);
	}

	/**
	 * Extends ShadowSetting, so a chain picks either a fill colour (red through alpha) or a
	 * shadow, never both.
	 */
	public interface ColorRedSetting extends ShadowSetting{
		ColorGreenSetting red(float colorRed);
	}

	public interface ColorGreenSetting {
		ColorBlueSetting green(float colorGreen);
	}

	public interface ColorBlueSetting {
		ColorAlphaSetting blue(float colorBlue);
	}

	public interface ColorAlphaSetting {
		TouchableSetting<Image> alpha(float colorAlpha);
	}
	
	/**
	 * withShadow keeps the shadow just below the image in z-order when a z-index is given, and
	 * withShadowToBack sends it to index 0. withWeakShadow is fainter and closer.
	 */
	public interface ShadowSetting extends TouchableSetting<Image> {
		TouchableSetting<Image> withShadow();
		TouchableSetting<Image> withWeakShadow();
		TouchableSetting<Image> withShadowToBack();
	}

	public interface WidthFitting {
		/**
		 * @param imageSize original image size
		 * @return scale factor to fit in the specified size
		 * @throws IllegalArgumentException if zero is passed
		 */
		float calculateScale(float imageSize) throws IllegalArgumentException;
	}

	/**
	 * NON leaves the Image's default scale, DIRECT applies the stored width and height scales, and
	 * CALCULATE_ON_WIDTH asks the WidthFitting for one uniform scale.
	 */
	private enum UseScale {
		NON,
		DIRECT,
		CALCULATE_ON_WIDTH;
	}

	/**
	 * alpha is the opacity of the black tint, and posX/posY are the shadow's pixel offset
	 * rightward and downward. NON's -1 values are not read, because create checks hasShadow first.
	 */
	private enum ShadowType {
		NON(false, -1f, -1, -1),
		WEAK(true, 0.375f, 4, 4),
		NORMAL(true, 0.625f, 7, 7),
		;

		private final boolean shadow;
		private final float alpha;
		private final int posX;
		private final int posY;

		private ShadowType(boolean shadow, float alpha, int posX, int posY) {
			this.shadow = shadow;
			this.alpha = alpha;
			this.posX = posX;
			this.posY = posY;
		}

		boolean hasShadow() {
			return this.shadow;
		}

		public float getAlpha() {
			return alpha;
		}

		public int getPosX() {
			return posX;
		}

		public int getPosY() {
			return posY;
		}
	}


	/**
	 * Implements every stage so each step can return this; only the declared return types decide
	 * which call may come next.
	 */
	private static class Impl implements AtlasSetting, RegionSetting,  WidthSetting, HeightSetting, IndexSetting, RegionEditing,
		RegionEditPositionX, RegionEditPositionY, RegionEditWidth, RegionEditHeight, ColorRedSetting,
		ColorGreenSetting, ColorBlueSetting, ColorAlphaSetting, ScaleForWidthSetting, ScaleForHeightSetting, ShadowSetting,
		Belonging<Image>, LayerPositioning<Image>, VisibleSetting<Image>, Positioning<Image>, PositioningX<Image>,
		PositioningY<Image>
	{


		private final RootStage rootStage;
		private String atlasFile;
		private String regionName;
		/**
		 * -1 means no index was given; see getRegion.
		 */
		private int index = -1;

		private boolean editRegion = false;
		/**
		 * Cleared by moveHorizontal0 or moveVertical0, which make getRegion ignore the stored
		 * shift on that axis.
		 */
		private boolean moveRegionHorizontal = true;
		private boolean moveRegionVertical = true;
		private int moveRegionToRight;
		private int moveRegionToBottom;
		private int cutRegionWidth;
		private boolean useOriginalWidth = false;
		private int cutRegionHeight;
		private boolean useOriginalHeight = false;

		/**
		 * Stays true unless width() is called; after that, widthSize and heightSize replace the
		 * region size.
		 */
		private boolean useDefaultSize = true;
		private float widthSize;
		private float heightSize;
		private boolean useLeftWidth = false;
		private boolean useLeftHeight = false;

		private UseScale useScale = UseScale.NON;
		private float widthScale;
		private float heightScale;
		private WidthFitting scaleFitting;

		private boolean fillColor = false;
		private float colorRed;
		private float colorGreen;
		private float colorBlue;
		private float colorAlpha;

		private ShadowType shadow = ShadowType.NON;
		/**
		 * Read only when a z-index is given: true puts the shadow at z - 1, false at index 0.
		 * withWeakShadow leaves it false.
		 */
		private boolean hasShadowNear = false;

		/**
		 * Without withZIndex no setZIndex call is made, so the actors keep the order in which
		 * addActor appended them.
		 */
		private boolean useUserDeterminedIndex = false;
		private int zIndex;

		private boolean visible = true;
		private Position position;
		/**
		 * Horizontal offset, fed the scaled width inside create; the PositioningX step sets it and
		 * must run before create.
		 */
		private PositionCalculation xp;

		Impl(RootStage rootStage) {
			this.rootStage = rootStage;
		}

		@Override
		public RegionSetting atlas(String at) {
			this.atlasFile = at;
			return this;
		}

		@Override
		public IndexSetting region(String rg) {
			this.regionName = rg;
			return this;
		}

		@Override
		public RegionEditing at(int idx) {
			this.index = idx;
			return this;
		}

		@Override
		public RegionEditPositionX editRegion() {
			this.editRegion = true;
			return this;
		}

		@Override
		public RegionEditPositionY moveLeft(int dx) {
			this.moveRegionToRight = -dx;
			return this;
		}

		@Override
		public RegionEditPositionY moveRight(int dx) {
			this.moveRegionToRight = dx;
			return this;
		}

		@Override
		public RegionEditPositionY moveHorizontal0() {
			this.moveRegionHorizontal = false;
			return this;
		}

		@Override
		public RegionEditWidth moveUp(int dy) {
			this.moveRegionToBottom = -dy;
			return this;
		}

		@Override
		public RegionEditWidth moveDown(int dy) {
			this.moveRegionToBottom = dy;
			return this;
		}

		@Override
		public RegionEditWidth moveVertical0() {
			this.moveRegionVertical = false;
			return this;
		}

		@Override
		public RegionEditHeight cutWidth(int cw) {
			this.cutRegionWidth = cw;
			return this;
		}

		@Override
		public RegionEditHeight useLeftWidth() {
			this.useLeftWidth = true;
			return this;
		}

		@Override
		public RegionEditHeight useOriginalWidth() {
			this.useOriginalWidth = true;
			return this;
		}

		@Override
		public WidthSetting cutHeight(int ch) {
			this.cutRegionHeight = ch;
			return this;
		}

		@Override
		public WidthSetting useLeftHeight() {
			this.useLeftHeight = true;
			return this;
		}

		@Override
		public WidthSetting useOriginalHeight() {
			this.useOriginalHeight = true;
			return this;
		}

		@Override
		public ScaleForWidthSetting defaultSize() {
			this.useDefaultSize = true;
			return this;
		}

		@Override
		public HeightSetting width(float w) {
			this.useDefaultSize = false;
			this.widthSize = w;
			return this;
		}

		@Override
		public ScaleForWidthSetting height(float h) {
			this.heightSize = h;
			return this;
		}

		@Override
		public ColorRedSetting scale(float sc) {
			this.useScale = UseScale.DIRECT;
			this.widthScale = sc;
			this.heightScale = sc;
			return this;
		}

		@Override
		public ColorRedSetting scale(WidthFitting widthFitting) {
			if (widthFitting == null) throw new IllegalArgumentException("null calculation is not acceptable");
			this.useScale = UseScale.CALCULATE_ON_WIDTH;
			this.scaleFitting = widthFitting;
			return this;
		}

		@Override
		public ScaleForHeightSetting widthScale(float ws) {
			this.useScale = UseScale.DIRECT;
			this.widthScale = ws;
			return this;
		}

		@Override
		public ColorRedSetting heightScale(float hs) {
			this.heightScale = hs;
			return this;
		}

		@Override
		public ColorGreenSetting red(float red) {
			this.fillColor = true;
			this.colorRed = red;
			return this;
		}

		@Override
		public ColorBlueSetting green(float green) {
			this.colorGreen = green;
			return this;
		}

		@Override
		public ColorAlphaSetting blue(float blue) {
			this.colorBlue = blue;
			return this;
		}

		@Override
		public TouchableSetting<Image> alpha(float alpha) {
			this.colorAlpha = alpha;
			return this;
		}

		/**
		 * Images are set to Touchable.disabled unless touchable() was called, in which case they
		 * keep the scene2d default.
		 */
		private boolean canTouch = false;

		@Override
		public ShadowSetting touchable() {
			this.canTouch = true;
			return this;
		}

		@Override
		public TouchableSetting<Image> withShadow() {
			shadow = ShadowType.NORMAL;
			this.hasShadowNear = true;
			return this;
		}
		
		@Override
		public TouchableSetting<Image> withShadowToBack() {
			this.shadow = ShadowType.NORMAL;
			this.hasShadowNear = false;
			return this;
		}
		
		@Override
		public TouchableSetting<Image> withWeakShadow() {
			this.shadow = ShadowType.WEAK;
			return this;
		}
		
		private Group parent;
		@Override
		public LayerPositioning<Image> belongsTo(Group par) {
			this.parent = par;
			return this;
		}

		@Override
		public VisibleSetting<Image> withZIndex(int zi) {
			this.useUserDeterminedIndex = true;
			this.zIndex = zi;
			return this;
		}

		@Override
		public Positioning<Image> invisible() {
			this.visible = false;
			return this;
		}

		@Override
		public PositioningX<Image> center() {
			this.position = Position.CENTER;
			return this;
		}

		@Override
		public PositioningX<Image> left() {
			this.position = Position.LEFT;
			return this;
		}

		@Override
		public PositioningX<Image> topLeft() {
			this.position = Position.TOP_LEFT;
			return this;
		}

		@Override
		public PositioningX<Image> top() {
			this.position = Position.TOP;
			return this;
		}

		@Override
		public PositioningX<Image> bottom() {
			this.position = Position.BOTTOM;
			return this;
		}

		@Override
		public PositioningX<Image> right() {
			this.position = Position.RIGHT;
			return this;
		}

		@Override
		public PositioningX<Image> topRight() {
			this.position = Position.TOP_RIGHT;
			return this;
		}

		/**
		 * Fixed offset; the size argument is ignored.
		 */
		@Override
		public PositioningY<Image> toRight(final float x) {
			this.xp = new PositionCalculation() {
				@Override
				public float calculateFromSize(float size) {
					return x;
				}
			};
			return this;
		}

		@Override
		public PositioningY<Image> toRight(PositionCalculation xSizeCalc) {
			this.xp = xSizeCalc;
			return this;
		}

		/**
		 * Negated so a leftward amount becomes a negative x offset, e.g. toLeft(10) gives -10.
		 */
		@Override
		public PositioningY<Image> toLeft(final float x) {
			this.xp = new PositionCalculation() {
				@Override
				public float calculateFromSize(float size) {
					return -x;
				}
			};
			return this;
		}

		@Override
		public PositioningY<Image> toLeft(final PositionCalculation xCalc) {
			this.xp = new PositionCalculation() {
				@Override
				public float calculateFromSize(float size) {
					return -xCalc.calculateFromSize(size);
				}
			};
			return this;
		}

		@Override
		public PositioningY<Image> noHorizontalMove() {
			this.xp = new PositionCalculation() {
				@Override
				public float calculateFromSize(float size) {
					return 0;
				}
			};
			return this;
		}
		
		/**
		 * Sets both offsets to zero and builds at once, skipping the PositioningY stage.
		 */
		@Override
		public Image noMove() {
			this.xp = new PositionCalculation() {
				@Override
				public float calculateFromSize(float size) {
					return 0;
				}
			};
			return toUpper(0);
		}

		@Override
		public Image toUpper(float y) {
			return create(y);
		}

		@Override
		public Image toUpper(PositionCalculation calculation) {
			return create(calculation);
		}

		/**
		 * Negated like toLeft, so toBottom(20) places the image at y offset -20.
		 */
		@Override
		public Image toBottom(float y) {
			return create(-y);
		}

		@Override
		public Image toBottom(final PositionCalculation calculation) {
			return create(new PositionCalculation() {
				@Override
				public float calculateFromSize(float size) {
					return -calculation.calculateFromSize(size);
				}
			});
		}

		@Override
		public Image noVerticalMove() {
			return create(0);
		}

		/**
		 * The shadow is added before the image, so without a z-index the image is drawn over it. z
		 * multiplies the requested index by 10, giving each image ten slots: withZIndex(3) puts
		 * the image at 30 and a near shadow at 29. The shadow uses the same anchor and offsets as
		 * the image, then shifts posX right and posY down (7 pixels each for NORMAL).
		 */
		public Image create(PositionCalculation calculation) {
			final TextureRegion region = getRegion();
			final int z = zIndex * 10;

			if (shadow.hasShadow()) {
				final Image sh = createImage(region);
				sh.setColor(0, 0, 0, shadow.getAlpha());
				parent.addActor(sh);

				if (useUserDeterminedIndex) {
					sh.setZIndex(hasShadowNear ? z - 1 : 0);
				}
				// Offsets receive the scaled size, so a PositionCalculation returning half its
				// argument moves the actor by half its drawn extent.
				float x = xp.calculateFromSize(sh.getWidth() * sh.getScaleX());
				float y = calculation.calculateFromSize(sh.getHeight() * sh.getScaleY());
				position.setPosition(sh, x + shadow.getPosX(), y - shadow.getPosY());
			}

			final Image image = createImage(region);

			if (fillColor) {
				image.setColor(colorRed, colorGreen, colorBlue, colorAlpha);
			}
			// The image must be in the parent before setZIndex, because a z-index is a position
			// among the parent's children.
			parent.addActor(image);

			if (useUserDeterminedIndex) {
				image.setZIndex(z);
			}

			float x = xp.calculateFromSize(image.getWidth() * image.getScaleX());
			float y = calculation.calculateFromSize(image.getHeight() * image.getScaleY());
			position.setPosition(image, x, y);
			return image;
		}

		/**
		 * Wraps a fixed y in a calculation that ignores the size.
		 */
		public Image create(final float y) {
			return create(new PositionCalculation() {
				@Override
				public float calculateFromSize(float size) {
					return y;
				}
			});
		}

		/**
		 * The atlas must already be loaded in the asset manager. Index -1 takes the single region
		 * by name; otherwise it takes the index-th of the regions sharing that name. With
		 * editRegion, a new region is cut from the same texture: a 100x50 region at (10,20) with
		 * moveRight(5), moveDown(3), useLeftWidth and useOriginalHeight becomes 95x50 at (15,23).
		 */
		private TextureRegion getRegion() {
			TextureAtlas atlas = rootStage.assetManager.get(atlasFile, TextureAtlas.class);

			TextureRegion region;

			if (index == -1) {
				region = atlas.findRegion(regionName);
			} else {
				region = atlas.findRegions(regionName).get(index);
			}

			if (editRegion) {
				Texture texture = region.getTexture();
				int x = region.getRegionX() + (moveRegionHorizontal ? moveRegionToRight : 0);
				int y = region.getRegionY() + (moveRegionVertical ? moveRegionToBottom : 0);
				int w = useOriginalWidth ? region.getRegionWidth() : useLeftWidth ? region.getRegionWidth()
					- moveRegionToRight : cutRegionWidth;
				int h = useOriginalHeight ? region.getRegionHeight() : useLeftHeight ? region.getRegionHeight()
					- moveRegionToBottom : cutRegionHeight;

				region = new TextureRegion(texture, x, y, w, h);
			}

			return region;
		}

		/**
		 * Applies the size, scale, touchability and visibility shared by the image and its shadow;
		 * create sets the fill colour on the main image only.
		 */
		private Image createImage(final TextureRegion region) {
			final Image image = new Image(region);
			if (useDefaultSize) {
				image.setSize(region.getRegionWidth(), region.getRegionHeight());
			} else {
				image.setSize(widthSize, heightSize);
			}

			if (UseScale.DIRECT.equals(useScale)) {
				image.setScale(widthScale, heightScale);
			}

			switch (useScale) {
				case DIRECT:
					image.setScale(widthScale, heightScale);
					break;
				case CALCULATE_ON_WIDTH:
					// The fitting sees the unscaled width set just above, which is either the
					// region width or the chosen width.
					float sc = scaleFitting.calculateScale(image.getWidth());
					image.setScale(sc);
					break;
				case NON:
				default:
			}

			if (!canTouch) {
				image.setTouchable(Touchable.disabled);
			}

			// invisible() hides the shadow as well, since both pass through here.
			image.setVisible(visible);

			return image;
		}
	}
}
