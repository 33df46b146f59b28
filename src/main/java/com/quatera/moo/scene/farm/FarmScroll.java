package com.quatera.moo.scene.farm;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

/**
 * Scroll pane over a whole map layer. It has no style (no scroll bars) and never cancels the
 * touches of the map, so taps on decos still arrive while the map can be dragged.
 */
public class FarmScroll extends ScrollPane {
	public FarmScroll(Actor farmLayer) {
		super(farmLayer);
		setCancelTouchFocus(false);
		setScrollingDisabled(false, false);
	}
}
