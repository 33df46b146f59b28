/*
 * Resolves the deco item granted as the first-purchase reward: its id is read once from settings
 * at construction, and getDecoName looks that id up in the shop data in the session language.
 */
package com.quatera.moo.scene.purchase.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;

public class FirstPurchaseCampaignModel {

	public final int decoId;

	private final GameData gameData;

	public FirstPurchaseCampaignModel(GameData gameData) {
		this.gameData = gameData;
		this.decoId = SettingHolder.INSTANCE.getSetting().first_buy_reward_deco_id;
	}

	public String getDecoName() {
		Shop shop = ShopHolder.INSTANCE.findById(decoId);
		if (shop == null) return "";
		return shop.getName(gameData.sessionData.lang);
	}
}
