/*
 * Thickens the inherited text edging by replacing edgePositions with twenty offset pairs: the
 * eight neighbours one unit away plus twelve points on a ring about 1.5 units out.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Pixmap;
import com.quatera.moo.framework.RootStage;

public class BoldEdgingTextObject extends EdgingTextObject {
	public BoldEdgingTextObject(RootStage rootStage, Pixmap pmap) {
		super(rootStage, pmap);
		edgePositions = new float[][]{
				{-1f, +0f},
				{+1f, +0f},
				{+0f, -1f},
				{+0f, +1f},
				{+1f, +1f},
				{+1f, -1f},
				{-1f, -1f},
				{-1f, +1f},
				// outside border
				{-1.5f, +0f},
				{+1.5f, +0f},
				{+0f, -1.5f},
				{+0f, +1.5f},
				{+0.5f, +1.5f},
				{+1.5f, +0.5f},
				{+1.5f, -0.5f},
				{+0.5f, -1.5f},
				{-0.5f, -1.5f},
				{-1.5f, -0.5f},
				{-1.5f, +0.5f},
				{-0.5f, +1.5f},
		};
	}

	public BoldEdgingTextObject(RootStage rootStage, int width, int height) {
		this(rootStage, new Pixmap(width, height, Pixmap.Format.Alpha));
		// The pixmap is created here, so the flag marks it for disposal by this object.
		this.pmapDispose = true;
	}
}
