/*
 * Single-method contract that hands out a scene2d Group through take().
 */
package com.quatera.moo.scene.info;

import com.badlogic.gdx.scenes.scene2d.Group;

public interface ContentLayerProvider {
	Group take();
}
