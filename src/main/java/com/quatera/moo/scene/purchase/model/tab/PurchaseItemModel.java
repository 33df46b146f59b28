/*
 * Wraps one shop entry: a kind from Type, the PurchaseEntity describing it, and two flags that the
 * tab builders in this package set after construction. Purchasability, ruby shortfall and
 * first-purchase eligibility are computed from gameData on each call.
 */
package com.quatera.moo.scene.purchase.model.tab;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.logic.FirstPurchaseCampaignManager;
import com.quatera.moo.scene.purchase.layout.TicketTradeType;
import com.quatera.moo.scene.purchase.model.PurchaseEntity;

public class PurchaseItemModel {

	/**
	 * Only RUBY and SHELL have a localized display name; the other kinds return an empty string.
	 */
	public enum Type {
		RUBY {@Override public String getName() { return LocalizeHolder.INSTANCE.getText("w_ruby", ""); }},
		SHELL {@Override public String getName() { return LocalizeHolder.INSTANCE.getText("w_shell", ""); }},
		TICKET_TRADE {@Override public String getName() { return ""; }},
		WELCOME {@Override public String getName() { return ""; }},
		LIMITED_PACKAGE {@Override public String getName() { return ""; }},
		SP_TICKET {@Override public String getName() { return ""; }}
		,;
		public abstract String getName();
	}

	private final GameData gameData;
	public final Type type;
	public final PurchaseEntity entity;

	/**
	 * Package-private so the tab item builders can set it; stays false unless one does.
	 */
	boolean iapAvailability;
	boolean largeEffect = false;

	public PurchaseItemModel(GameData gameData, Type type, PurchaseEntity entity) {
		this.gameData = gameData;
		this.type = type;
		this.entity = entity;
	}

	public int calcShortRubyCount() {
		// Negative when the player holds more ruby than the price, e.g. price 50 with 80 ruby
		// gives -30.
		return entity.getPrice() - gameData.coreData.ruby;
	}

	public boolean isLargeEffect() {
		return largeEffect;
	}

	public boolean isIapAvailable() {
		return iapAvailability;
	}

	public boolean canPurchase() {
		// Needs both store availability and a tokenStatus of exactly 2.
		return isIapAvailable() && gameData.sessionData.tokenStatus == 2;
	}

	public boolean hasFirstPurchaseCampaign() {
		switch (type) {
			case RUBY:
				return FirstPurchaseCampaignManager.hasCampaign(gameData);
			default:
				return false;
		}
	}

	public String getPopupText(TicketTradeType tickType, int id, Lang lang) {
		// The id is looked up in the holder picked by the trade type's material; unmatched
		// materials give an empty string.
		switch (tickType.material) {
			case HOME:
				return HomeHolder.INSTANCE.findById(id).getPopupText(lang);
			case HOME_BG:
				return HomeBgHolder.INSTANCE.findById(id).getPopupText(lang);
			case DECO:
				return ShopHolder.INSTANCE.findById(id).getPopupText(lang);
			default:
				return "";
		}
	}
}
