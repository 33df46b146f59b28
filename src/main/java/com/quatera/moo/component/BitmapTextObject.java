/*
 * Draws one string in a bitmap font fetched by size from the root stage, laid out with a
 * GlyphLayout and aligned inside the actor's box. setText picks the font, converts custom
 * alignment flags, lays the text out and works out draw offsets. The scale, origin and size
 * overrides recompute those offsets once a layout exists, and draw rebuilds the font cache with
 * the current scale and color. Before setText is first called, nothing is drawn and the overrides
 * only update the actor.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pools;
import com.quatera.moo.framework.RootStage;

public class BitmapTextObject extends Actor implements Disposable {

	private final RootStage rootStage;

	private String text = "";
	private BitmapFont font;
	/**
	 * start stays 0 and setText sets end to the string length, so the whole string is laid out.
	 */
	private int start = 0;
	private int end = 0;
	private int targetWidth = -1;
	/**
	 * Holds both horizontal and vertical Align bits, despite its name.
	 */
	private int halign = Align.left;
	private boolean wrap = false;
	private GlyphLayout layout;
	/**
	 * The font's own scale at setText time; the actor's scale is multiplied on top of it.
	 */
	private float fontScale = 1;
	private float drawOffsetX;
	private float drawOffsetY;

	public BitmapTextObject(RootStage rootStage, int width, int height) {
		this.rootStage = rootStage;
		this.setSize(width, height);
		this.setTouchable(Touchable.disabled);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (font == null) {
			return;
		}

		Color color = getColor();
		font.setColor(color);
		// Color and scale are put on the font on every draw rather than relying on what setText or
		// the scale overrides left there.
		font.getData().setScale(fontScale * getScaleX(), fontScale * getScaleY());

		float x = getX() + drawOffsetX;
		float y = getY() + drawOffsetY;

		BitmapFontCache cache = font.getCache();
		cache.clear();
		// The cache is cleared and refilled each frame, and layout becomes the one the cache
		// returns.
		layout = cache.addText(this.text, x, y, start, end, targetWidth, halign, wrap);
		cache.draw(batch, parentAlpha);
	}

	@Override
	public void setScale(float scaleXY) {
		super.setScale(scaleXY);
		// Without a layout there is no text to realign; setText computes the offsets itself later.
		if (layout == null) {
			return;
		}

		font.getData().setScale(fontScale * scaleXY);
		layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);

		drawOffsetX = getDrawOffsetX();
		drawOffsetY = getDrawOffsetY();
	}

	@Override
	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		if (layout == null) {
			return;
		}

		font.getData().setScale(fontScale * scaleX, fontScale * scaleY);
		layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);

		drawOffsetX = getDrawOffsetX();
		drawOffsetY = getDrawOffsetY();
	}

	@Override
	public void setScaleX(float scaleX) {
		super.setScaleX(scaleX);
		if (layout == null) {
			return;
		}

		font.getData().setScale(fontScale * scaleX, fontScale * getScaleY());
		layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);

		drawOffsetX = getDrawOffsetX();
		drawOffsetY = getDrawOffsetY();
	}

	@Override
	public void setScaleY(float scaleY) {
		super.setScaleY(scaleY);
		if (layout == null) {
			return;
		}

		font.getData().setScale(fontScale * getScaleX(), fontScale * scaleY);
		layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);

		drawOffsetX = getDrawOffsetX();
		drawOffsetY = getDrawOffsetY();
	}

	@Override
	public void scaleBy(float scale) {
		super.scaleBy(scale);
		if (layout == null) {
			return;
		}

		font.getData().setScale(fontScale * getScaleX(), fontScale * getScaleY());
		layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);

		drawOffsetX = getDrawOffsetX();
		drawOffsetY = getDrawOffsetY();
	}

	@Override
	public void scaleBy(float scaleX, float scaleY) {
		super.scaleBy(scaleX, scaleY);
		if (layout == null) {
			return;
		}

		font.getData().setScale(fontScale * getScaleX(), fontScale * getScaleY());
		layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);

		drawOffsetX = getDrawOffsetX();
		drawOffsetY = getDrawOffsetY();
	}

	@Override
	public void setOrigin(int alignment) {
		super.setOrigin(alignment);
		if (layout == null) {
			return;
		}

		drawOffsetX = getDrawOffsetX();
		drawOffsetY = getDrawOffsetY();
	}

	@Override
	public void setOrigin(float originX, float originY) {
		super.setOrigin(originX, originY);
		if (layout == null) {
			return;
		}

		drawOffsetX = getDrawOffsetX();
		drawOffsetY = getDrawOffsetY();
	}

	@Override
	public void setOriginX(float originX) {
		super.setOriginX(originX);
		if (layout == null) {
			return;
		}

		drawOffsetX = getDrawOffsetX();
	}

	@Override
	public void setOriginY(float originY) {
		super.setOriginY(originY);
		if (layout == null) {
			return;
		}

		drawOffsetY = getDrawOffsetY();
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		if (layout == null) {
			return;
		}

		drawOffsetX = getDrawOffsetX();
		drawOffsetY = getDrawOffsetY();
	}

	private float getDrawOffsetX() {
		// Cancels the shift from scaling around the origin: originX 64 with scaleX 2 gives -(128 -
		// 64) = -64.
		float drawOffsetX = -(getOriginX() * getScaleX() - getOriginX());
		//AlignにRightが指定されていたら幅長さ分だけ補正する
		//AlignにLeftが指定されていたら補正しない
		//それ以外(中央)なら幅半分だけ補正する
		if ((halign & Align.right) != 0) {
			drawOffsetX += getWidth() * getScaleX();
		} else if ((halign & Align.left) != 0) {
		} else {
			// Center sets neither bit. A width of 128 at scale 1 with origin 0 gives an offset of
			// 64.
			drawOffsetX += (getWidth() * getScaleX()) / 2F;
		}
		return drawOffsetX;
	}

	private float getDrawOffsetY() {
		// Starts at layout.height because the text is drawn downward from y, so bottom alignment
		// puts the last line on the actor's bottom edge.
		float drawOffsetY = layout.height - (getOriginY() * getScaleY() - getOriginY());
		//AlignにTopが指定されていたら上端に合わせる分だけ補正する
		//AlignにBottomが指定されていたら補正しない
		if ((halign & Align.top) != 0) {
			drawOffsetY += getHeight() * getScaleY() - layout.height;
		} else if ((halign & Align.bottom) != 0) {
		} else {
			// Height 64, layout height 40, scale 1, origin 0: 40 + 32 - 20 = 52, so the text spans
			// y+12 to y+52, centred.
			drawOffsetY += (getHeight() * getScaleY()) / 2F - layout.height / 2F;
		}
		return drawOffsetY;
	}

	/**
	 * str must not be null. Returns the laid-out width and height truncated to int. A targetWidth
	 * of zero or less means no wrapping and no width limit.
	 */
	public int[] setText (String str, int fontSize, int halign, Color color, int targetWidth) {
		this.font = rootStage.bitmapFontManager.get(fontSize);
		this.fontScale = font.getScaleX();
		this.text = str;
		this.end = str.length();
		this.targetWidth = targetWidth > 0 ? targetWidth : 0;

		int halignInt = Align.center;

		// 引数のhalignは独自のフラグ(4:左, 8:右, 2:下, 1:上)なのでAlignに変換する
		if ((halign & 4) != 0) {
			// When both are set, left wins over right and, below, bottom wins over top. For
			// example, halign 5 gives left and top, and 0 gives center on both axes.
			halignInt = Align.left;
		} else if ((halign & 8) != 0) {
			halignInt = Align.right;
		}

		if ((halign & 2) != 0) {
			halignInt |= Align.bottom;
		} else if ((halign & 1) != 0) {
			halignInt |= Align.top;
		}

		this.halign = halignInt;
		this.wrap = targetWidth > 0;
		this.setColor(color);

		if (layout == null) {
			// The layout comes from the GlyphLayout pool on first use and is reset on later calls.
			layout = Pools.obtain(GlyphLayout.class);
		} else {
			layout.reset();
		}

		font.getCache().clear();
		// The scale is applied before layout so that width, height and offsets match the actor's
		// current scale.
		font.getData().setScale(fontScale * getScaleX(), fontScale * getScaleY());
		layout.setText(font, str, start, end, color, this.targetWidth, this.halign, wrap, null);

		drawOffsetX = getDrawOffsetX();
		drawOffsetY = getDrawOffsetY();

		return new int[]{(int)layout.width, (int)layout.height};
	}

	public int[] setText(String str, int fontSize, int halign, int targetWidth) {
		return setText(str, fontSize, halign, getColor(), targetWidth);
	}

	public void setFont (int fontId) {
	}

	@Override
	public void dispose () {
	}
}
