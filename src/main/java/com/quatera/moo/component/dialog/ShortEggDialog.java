/*
 * Asks the player to buy a missing number of eggs of one kind. The constructor builds a
 * single-entry item map from the chosen EggType's item id and count, and ShortItemDialog uses it
 * for display, pricing and payment. This class only adds a buy label to the purchase button.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;

public class ShortEggDialog extends ShortItemDialog {

	/**
	 * Each constant carries the item id used as the map key; ShortItemDialog turns it into the
	 * icon region name "item" plus the id.
	 */
	public enum EggType {
		EGG(10021),
		GOLDEN_EGG(10022),
		;

		private final int itemId;

		private EggType(int itemId) {
			this.itemId = itemId;
		}
	}
	public ShortEggDialog(RootStage rootStage, FarmScene farmScene, EggType eggDailyType, int eggCount, ApiCause apiCause) {
		super(rootStage, farmScene, getTitleParam(), getEggMap(eggDailyType, eggCount), apiCause);
	}

	private static String getTitleParam() {
		return LocalizeHolder.INSTANCE.getText("rb_text8", "");
	}

	private static IntIntMap getEggMap(EggType eggDailyType, int eggCount) {
		// Capacity 1 because the map only ever holds the one egg entry.
		final IntIntMap eggMap = new IntIntMap(1);
		eggMap.put(eggDailyType.itemId, eggCount);
		return eggMap;
	}

	@Override
	protected void init(Group window) {
		super.init(window);

		// Added after super.init has filled the image group, so the label draws above the icon and
		// price. The texture is 256 by 32.
		TextObject buyName = new TextObject(rootStage, 1024 / 4, 32);
		buyName.setFont(1);
		buyName.setText(LocalizeHolder.INSTANCE.getText("rb_text12", ""), 27, 0,
				Color.BLACK, -1);
		autoDisposables.add(buyName);
		button.imageGroup.addActor(buyName);
		buyName.setScale(buyName.getScaleX() * 1.3f);
		PositionUtil.setCenter(buyName, 0, -13);

	}
}
