/*
 * Draws text with an outline. draw paints the text sprite four times in the edge colour, offset
 * left, right, down and up, then once at its own position in the actor colour, all under the
 * single-colour shader. The size passed to either setText overload is kept so that the outline
 * distance follows the font size.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.framework.RootStage;

public class EdgingTextObject extends TextObject {
	private Color edgeColor = Color.BLACK;
	//あらかじめCacheしたほうがいいかも
	protected float[][] edgePositions = {
			new float[]{-1, 0},
			new float[]{1, 0},
			new float[]{0, -1},
			new float[]{0, 1},
	};
	/**
	 * True only when the pixmap was allocated by the width/height constructor.
	 */
	protected boolean pmapDispose;

	public EdgingTextObject(final RootStage rootStage, final Pixmap pmap) {
		super(rootStage, pmap);
	}

	public EdgingTextObject(final RootStage rootStage, final int w, final int h) {
		this(rootStage, new Pixmap(w, h, Pixmap.Format.Alpha));
		this.pmapDispose = true;
	}

	/**
	 * Last size given to either setText overload; draw derives the outline distance from it, so it
	 * is 0 until setText runs.
	 */
	float size;

	@Override
	public int[] setText(final String text, final float size, final int align, final int wrap) {
		this.size = size;
		return super.setText(text, size, align, wrap);
	}

	@Override
	public int[] setText(final String text, final float size, final int align, final Color color, final int wrap) {
		this.size = size;
		return super.setText(text, size, align, color, wrap);
	}

	public void setEdgeColor(Color color) {
		edgeColor = color;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.setShader(ShaderProgramHolder.getSingleColorShader());
		textSprite.setScale(getScaleX(), getScaleY());
		textSprite.setOrigin(getOriginX(), getOriginY());
		textSprite.setRotation(getRotation());
		textSprite.setColor(edgeColor);
		textSprite.setAlpha(edgeColor.a * getColor().a);
		// The outline offset grows with text size: size 40 gives 2.64 units per pass.
		float diff = size * 0.066f;
		for (float[] p : edgePositions) {
			textSprite.setPosition(getX() + p[0] * diff, getY() + p[1] * diff);
			textSprite.draw(batch, parentAlpha);
		}
		textSprite.setPosition(getX(), getY());
		textSprite.setColor(getColor());
		textSprite.draw(batch, parentAlpha);
		// Restores the batch's default shader so later actors are not drawn in a single colour.
		batch.setShader(null);
	}
}
