package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.graphics.Color;

/**
 * Text colours of the groke event screens. Callers must not change them in place: copy first.
 */
public class GrokeEventConstants {
	private GrokeEventConstants() {
	}

	/** Edge of the item counts drawn over item icons. */
	public static final Color ITEM_COUNT_TEXT_COLOR = new Color(0x026bc4ff);
	public static final Color TEXT_BLUE_COLOR = new Color(0.24313726F, 0.53333336F, 0.7764706F, 1f);
	public static final Color TEXT_RED_COLOR = new Color(0.7529412F, 0.15294118F, 0.14117648F, 1f);
	/** Points earned by helping a friend's cargo. */
	public static final Color HELP_EVENT_POINT_COLOR = new Color(0.3529412F, 0.54509807F, 0.10980392F, 1f);
}
