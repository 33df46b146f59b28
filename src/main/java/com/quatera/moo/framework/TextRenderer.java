/*
 * Declares text drawing into a Pixmap with a given size, color, line width, alignment and font,
 * plus integer codes for the fonts and alignments; each alignment code other than center is a
 * distinct bit.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

public interface TextRenderer {
	void drawText(Pixmap pixmap, String text, float fontSize, Color color, int lineWidth, int align,
			int fontType, int[] renderingSize);

	int FONT_SYSTEM = 0;
	int FONT_NUKAMISO = 1;
	int FONT_JOSEFIN = 2;
	int FONT_MALI_LIGHT = 3;
	int FONT_WT006 = 4;

	int ALIGN_CENTER = 0;
	int ALIGN_TOP = 1;
	int ALIGN_BOTTOM = 2;
	int ALIGN_LEFT = 4;
	int ALIGN_RIGHT = 8;
}
