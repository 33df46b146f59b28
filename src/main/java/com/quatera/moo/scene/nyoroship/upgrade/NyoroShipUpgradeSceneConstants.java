/*
 * Gives the ship upgrade screen its text colours by reusing the same Color objects from
 * GrokeEventConstants, so both screens share them.
 */
package com.quatera.moo.scene.nyoroship.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;

public class NyoroShipUpgradeSceneConstants {
	private NyoroShipUpgradeSceneConstants(){}

	public static final Color ITEM_COUNT_TEXT_COLOR = GrokeEventConstants.ITEM_COUNT_TEXT_COLOR;
	public static final Color TEXT_BLUE_COLOR = GrokeEventConstants.TEXT_BLUE_COLOR;
	public static final Color TEXT_RED_COLOR = GrokeEventConstants.TEXT_RED_COLOR;
}
