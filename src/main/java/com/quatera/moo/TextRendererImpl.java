/*
 * Renders text with Android's StaticLayout into a shared 1024x1024 bitmap and copies its alpha
 * into the caller's Pixmap, one byte per pixel. The text is always drawn in white, so only glyph
 * coverage reaches the Pixmap. Four typefaces are loaded from assets at construction; an unknown
 * font id falls back to the default typeface. desiredSize receives the unwrapped text width and
 * the wrapped layout height. The Pixmap must be at most 1024 wide and 1024 high, and its buffer
 * must hold width*height bytes.
 */
package com.quatera.moo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.quatera.moo.framework.TextRenderer;

import java.nio.ByteBuffer;

public class TextRendererImpl implements TextRenderer{
	Bitmap bmp;
	int[] pixels;
	Canvas canvas;
	Rect rect;
	TextPaint paint;
	Layout.Alignment ali;
	private Typeface nukamisoFace;
	private Typeface josefinFace;
	private Typeface wt006Face;
	private Typeface maliLightFace;
	private AndroidLauncher androidLauncher;

	public TextRendererImpl(AndroidLauncher androidLauncher){
		// Every drawText call draws into this one bitmap and clears it first.
		bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_4444);
		pixels = new int[1024*1024];
		canvas = new Canvas(bmp);
		rect = new Rect();
		paint = new TextPaint();
		ali = Layout.Alignment.ALIGN_CENTER;

		this.androidLauncher = androidLauncher;
		this.nukamisoFace = Typeface.createFromAsset(androidLauncher.getAssets(), "nukamiso__beta08.ttf");
		this.josefinFace = Typeface.createFromAsset(androidLauncher.getAssets(), "JosefinSlab-Bold.ttf");
		this.maliLightFace = Typeface.createFromAsset(androidLauncher.getAssets(), "Mali-Light.ttf");
		this.wt006Face = Typeface.createFromAsset(androidLauncher.getAssets(), "wt006.ttf");
	}

	// align bits: 1 = top, 2 = bottom, 4 = left, 8 = right; otherwise centered
	@Override public void drawText(Pixmap pixmap, String text, float textSize, Color color, int w, int align, int iFont, int[] desiredSize) {
		int width = pixmap.getWidth();
		int height = pixmap.getHeight();

		// A negative wrap width lets the layout span the whole 1024-pixel bitmap.
		if (w < 0) {
			w = 1024;
		}

		// offsetX is the left edge of the window read back into the Pixmap. Example: centered with
		// a Pixmap width of 200 gives 512-100=412, so columns 412 to 611 are copied.
		int offsetX = 0;
		if ((align & ALIGN_LEFT) != 0) {
			offsetX = 0;
		} else if ((align & ALIGN_RIGHT) != 0) {
			offsetX = 1024 - width;
		} else {
			offsetX = 512 - (width / 2);
		}

		// Saved so that restore below undoes the translate before the next call.
		canvas.save();

		canvas.drawColor(Color.CLEAR.toIntBits(), PorterDuff.Mode.CLEAR); // 背景クリア
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.WHITE.toIntBits());

		if (iFont == FONT_NUKAMISO) {
			paint.setTypeface(this.nukamisoFace);
		} else if (iFont == FONT_JOSEFIN) {
			paint.setTypeface(this.josefinFace);
		}else if (iFont == FONT_MALI_LIGHT) {
			paint.setTypeface(this.maliLightFace);
		} else if (iFont == FONT_WT006) {
			paint.setTypeface(this.wt006Face);
		}else{
			paint.setTypeface(null);
		}

		paint.setAntiAlias(true);
		paint.setTextSize(textSize);

		this.ali = Layout.Alignment.ALIGN_CENTER;
		if ((align & ALIGN_LEFT) != 0) {
			ali = Layout.Alignment.ALIGN_NORMAL;
		} else if ((align & ALIGN_RIGHT) != 0) {
			ali = Layout.Alignment.ALIGN_OPPOSITE;
		}

		// Wraps lines at w pixels with a line spacing multiplier of 1.15.
		StaticLayout layout = new StaticLayout(text, paint, w, ali, 1.15f, 0, false);

		// x places the layout's w-wide box inside the read-back window. Example: centered with
		// w=300 gives x=362, a box from 362 to 661 centered on 512 like the window.
		float x = 0;
		if ((align & ALIGN_LEFT) != 0) {
			x = 0;
		} else if ((align & ALIGN_RIGHT) != 0) {
			x = 1024 - w;
		} else {
			x = 512 - (w / 2);
		}

		float y = 0;
		if ((align & ALIGN_TOP) != 0) {
			y = 0;
		} else if((align & ALIGN_BOTTOM) != 0){
			// Puts the layout's bottom edge on the Pixmap's bottom row.
			y = 0 + (height-layout.getHeight());
		}else{
			y = (height/2) - (layout.getHeight()/2);
			// When vertically centered, Josefin text is shifted down by 10% of textSize, e.g. 4
			// pixels at size 40.
			y = (iFont == FONT_JOSEFIN) ? y + (textSize * 0.1f) : y;
		}

		canvas.translate(x, y);

		layout.draw(canvas);

		// Width is the text's single-line width whatever the wrapping; height is that of the
		// wrapped layout.
		desiredSize[0] = (int) StaticLayout.getDesiredWidth(text, paint);
		desiredSize[1] = layout.getHeight();

		canvas.restore();

		this.ali = Layout.Alignment.ALIGN_CENTER;
		if ((align & ALIGN_LEFT) != 0) {
			ali = Layout.Alignment.ALIGN_NORMAL;
		} else if ((align & ALIGN_RIGHT) != 0) {
			ali = Layout.Alignment.ALIGN_OPPOSITE;
		}

		// copy the alpha channel of the bitmap into the pixmap
		ByteBuffer buffer = pixmap.getPixels();
		buffer.rewind();

		// Reads width*height ARGB ints from (offsetX,0) with stride width, so the pixel at row r
		// and column c lands at index r*width+c.
		bmp.getPixels(pixels, 0, width, offsetX, 0, width, height);

		int numPixels = width * height;
		for (int i = 0; i < numPixels; i++) {
			// The top byte of each ARGB int is alpha.
			buffer.put((byte) ((pixels[i] >> 24) & 0xff));
		}
		// Rewound so that readers of the Pixmap start at its first byte.
		buffer.rewind();
	}


	/**
	 * Frees the bitmap; drawText must not be called afterwards.
	 */
	public void dispose(){
		bmp.recycle();
	}
}
