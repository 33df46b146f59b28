/*
 * Resolves one pack item into its display name, popup description and functional flag. Type 1 is
 * looked up in HomeHolder and type 2 in HomeBgHolder, and all three values are fixed at
 * construction. Rarity is worked out on demand by HomeLimitedLogic.
 */
package com.quatera.moo.scene.home_limited.model;

import com.quatera.moo.api.coordinate.model.CoordinateItem;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;

public class PackItemModel {
	public final CoordinateItem item;
	private final String name;
	private final boolean functional;
	private final String description;

	public PackItemModel(GameData gameData, CoordinateItem item) {
		this.item = item;
		Lang lang = gameData.sessionData.lang;
		String name = "";
		boolean functional = false;
		String description = "";

		// Any other type keeps the defaults: an empty name, an empty description, and false for
		// functional.
		switch (item.type) {
			case 1: { // home decoration
				Home home = HomeHolder.INSTANCE.findById(item.id);
				// The sub-name is joined straight onto the name with no separator.
				name = home.getName(lang) + home.getSubName(lang);
				description = home.getPopupText(lang);
				// A decoration counts as functional if it has any nonzero effect, or if it sits in
				// tab number 2 even with no effect.
				functional = 0 != home.effect || home.tab_number == 2;
				break;
			}
			case 2: { // home background
				HomeBg bgData = HomeBgHolder.INSTANCE.findById(item.id);
				name = bgData.getName(lang) + bgData.getSubName(lang);
				description = bgData.getPopupText(lang);
				functional = 0 != bgData.effect;
				break;
			}
		}
		this.name = name;
		this.functional = functional;
		this.description = description;
	}

	public String getName() {
		return this.name;
	}

	public boolean isFunctional() {
		return this.functional;
	}

	public String getDescription() {
		return this.description;
	}

	public HomeLimitedLogic.Rarity getRarity() {
		return HomeLimitedLogic.getRarity(this.item);
	}
}
