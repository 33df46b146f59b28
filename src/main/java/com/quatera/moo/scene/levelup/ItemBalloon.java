/*
 * A hidden text bubble that shows a name and a detail line for a LongTappable at a given point.
 * init builds the fixed frame once: a 3x3 grid of image slices from a texture atlas, a second
 * image and a dashed separator. Each show call disposes the previous texts in the front group,
 * builds new ones scaled to fit, then moves and reveals the bubble. Texts still shown are released
 * by dispose.
 */
package com.quatera.moo.scene.levelup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.levelup.model.LongTappable;

public class ItemBalloon extends AbstractComponent {
	/**
	 * The component and frame group are 270 by 120, while the sliced frame itself is drawn 80 tall
	 * from the top edge.
	 */
	private static final float BALLOON_AREA_HEIGHT = 120;
	private static final float BALLOON_AREA_WIDTH = 270;
	/**
	 * Blank space on each side of the dashed separator.
	 */
	private static final float BALLOON_LINE_MARGIN = 17;
	private static final int FONT_SIZE = 18;
	private static final float LINE_INTERVAL = 4;
	private static final float LINE_WIDTH = 8;
	private final RootStage rootStage;
	/**
	 * Texts currently in front; show removes and disposes the old ones, and dispose releases
	 * whatever is left.
	 */
	private final Array<Disposable> autoDisposables = new Array<Disposable>();
	/**
	 * Holds only the texts added by show, which is why show can cast every child to Disposable.
	 */
	private final Group front;

	public ItemBalloon(RootStage rootStage) {
		this.rootStage = rootStage;
		this.front = new Group();
		// Its width sets the text fit limit in show: 270 * 0.9 = 243.
		front.setSize(270, 80);
	}

	@Override
	public void init() {
		setVisible(false);

		setSize(BALLOON_AREA_WIDTH, BALLOON_AREA_HEIGHT);
		Group balloon = new Group();
		balloon.setSize(BALLOON_AREA_WIDTH, BALLOON_AREA_HEIGHT);
		TextureAtlas atlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
		// Each of the 9 slices is cut from the same source region at offset (move, move) with size
		// cut and stretched to its display size. Source slices span 133 by 106 pixels; displayed
		// they span 270 by 80.
		for(BalloonHeights h : BalloonHeights.values()) {
			for(BalloonWidths w : BalloonWidths.values()) {
				TextureAtlas.AtlasRegion ar = atlas.findRegion("product_window_infomation1");
				// A new region per slice, so each Image shows only its own part of the shared
				// texture.
				Image image = new Image(new TextureAtlas.AtlasRegion(ar.getTexture(),
					ar.getRegionX() + w.move(), ar.getRegionY() + h.move(), w.cut(), h.cut()));
				image.setSize(w.width(), h.height());
				balloon.addActor(image);
				// down() is negated so each row sits below the rows above it.
				PositionUtil.setAnchor(image, Align.topLeft, w.right(), -h.down());
			}
		}

		Image commonLeft = new Image(atlas.findRegion("product_window_infomation2"));
		commonLeft.setSize(54, 40);
		balloon.addActor(commonLeft);
		PositionUtil.setAnchor(commonLeft, Align.bottom, -20, 12);
		// dashed separator line between name and detail
		for (int i = 0;; i++) {
			float x = (LINE_WIDTH + LINE_INTERVAL) * i;
			if (x >= BALLOON_AREA_WIDTH - BALLOON_LINE_MARGIN * 2) {
				break;
			}
			FillRectObject line = new FillRectObject(0f, 0f, 0f, 1f);
			line.setSize(LINE_WIDTH, 0.875f);
			balloon.addActor(line);
			PositionUtil.setAnchor(line, Align.topLeft, x + BALLOON_LINE_MARGIN, -36f);
		}
		addActor(balloon);
		PositionUtil.setCenter(balloon, 0, 0);

		addActor(front);
		PositionUtil.setCenter(front, 0, 25);
	}

	public void show(LongTappable tapInfo, float x, float y) {
		// The children are copied first so removing them does not disturb the loop.
		final Actor[] actors = front.getChildren().toArray();
		for(Actor actor : actors) {
			front.removeActor(actor);
			Disposable disposable = (Disposable)actor;
			// Removed by identity so that dispose() later does not dispose this text a second
			// time.
			autoDisposables.removeValue(disposable, true);
			disposable.dispose();
		}

		Lang lang = rootStage.gameData.sessionData.lang;
		String name = tapInfo.getName(lang);
		String detail = tapInfo.getDetail(lang);
		// name
		TextObject nameTxt = new TextObject(rootStage, 512, 32);
		nameTxt.setFont(1);
		int[] nameSize = nameTxt.setText(name, FONT_SIZE, 0, Color.BLACK, -1);
		// A text wider than 243 is scaled down to fit, e.g. a measured width of 300 gives scale
		// 0.81.
		float limitW = front.getWidth() * 0.9f;
		if (limitW < nameSize[0]) {
			float scale = limitW / nameSize[0];
			nameTxt.setScale(scale);
		}
		front.addActor(nameTxt);
		PositionUtil.setAnchor(nameTxt, Align.center, 0, 10);
		autoDisposables.add(nameTxt);
		// detail
		TextObject detailTxt = new TextObject(rootStage, 512, 32);
		detailTxt.setFont(1);
		int[] detailSize = detailTxt.setText(detail, FONT_SIZE, 0, Color.BLACK, -1);
		if (limitW < detailSize[0]) {
			float scale = limitW / detailSize[0];
			detailTxt.setScale(scale);
		}
		front.addActor(detailTxt);
		PositionUtil.setAnchor(detailTxt, Align.center, 0, -20);
		autoDisposables.add(detailTxt);

		// Placed only after the texts are built; x and y become the bubble's bottom-left corner.
		PositionUtil.setAnchor(this, Align.bottomLeft, x, y);

		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	@Override
	public void dispose() {
		// Only texts still in front are left here; those replaced by earlier show calls were
		// disposed there.
		for(Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	/**
	 * Per column: cut and move are the slice width and x offset in the source region, width and
	 * right are its displayed width and x offset.
	 */
	private enum BalloonWidths implements BalloonImage {
		LEFT {
			@Override
			public int cut() {
				return RegionWidths.LEFT;
			}

			@Override
			public int move() {
				return 0;
			}

			@Override
			float right() {
				return 0;
			}

			@Override
			float width() {
				return ImageWidths.LEFT;
			}
		},
		CENTER {
			@Override
			public int cut() {
				return RegionWidths.CENTER;
			}

			@Override
			public int move() {
				return RegionWidths.LEFT;
			}

			@Override
			float right() {
				return ImageWidths.LEFT;
			}

			@Override
			float width() {
				return ImageWidths.CENTER;
			}
		},
		RIGHT {
			@Override
			public int cut() {
				return RegionWidths.RIGHT;
			}

			@Override
			public int move() {
				return RegionWidths.LEFT + RegionWidths.CENTER;
			}

			@Override
			float right() {
				return ImageWidths.LEFT + ImageWidths.CENTER;
			}

			@Override
			float width() {
				return ImageWidths.RIGHT;
			}
		},
		;

		abstract float right();

		abstract float width();
	}

	/**
	 * Per row: cut and move are the slice height and y offset in the source region, height and
	 * down are its displayed height and distance below the top.
	 */
	private enum BalloonHeights implements BalloonImage {
		TOP {
			@Override
			public int cut() {
				return RegionHeights.TOP;
			}

			@Override
			float down() {
				return 0;
			}

			@Override
			float height() {
				return ImageHeights.TOP;
			}

			@Override
			public int move() {
				return 0;
			}
		},
		MIDDLE {
			@Override
			public int cut() {
				return RegionHeights.MIDDLE;
			}

			@Override
			float down() {
				return ImageHeights.TOP;
			}

			@Override
			float height() {
				return ImageHeights.MIDDLE;
			}

			@Override
			public int move() {
				return RegionHeights.TOP;
			}
		},
		BOTTOM {
			@Override
			public int cut() {
				return RegionHeights.BOTTOM;
			}

			@Override
			float down() {
				return ImageHeights.TOP + ImageHeights.MIDDLE;
			}

			@Override
			float height() {
				return ImageHeights.BOTTOM;
			}

			@Override
			public int move() {
				return RegionHeights.TOP + RegionHeights.MIDDLE;
			}
		},
		;

		abstract float down();

		abstract float height();
	}

	private interface BalloonImage {
		int cut();

		int move();
	}

	/**
	 * Displayed sizes: the rows add up to the 80 frame height.
	 */
	private interface ImageHeights {
		float BOTTOM = 32;
		float MIDDLE = 16;
		float TOP = 32;
	}

	/**
	 * Displayed sizes: the columns add up to BALLOON_AREA_WIDTH, 270.
	 */
	private interface ImageWidths {
		float CENTER = 206;
		float LEFT = 32;
		float RIGHT = 32;
	}

	/**
	 * Source pixel sizes: TOP + MIDDLE + BOTTOM = 106.
	 */
	private interface RegionHeights {
		int BOTTOM = 40;
		int MIDDLE = 26;
		int TOP = 40;
	}

	/**
	 * Source pixel sizes: LEFT + CENTER + RIGHT = 133. The 53-pixel center is stretched to 206.
	 */
	private interface RegionWidths {
		int CENTER = 53;
		int LEFT = 40;
		int RIGHT = 40;
	}
}
