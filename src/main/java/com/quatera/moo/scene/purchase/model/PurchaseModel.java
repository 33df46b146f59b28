/*
 * Holds the purchase screen's state, fixed when it is built. It picks the campaign to advertise
 * and keeps the tabs whose types report themselves opened, in TabType.values() order, with the
 * first one selected. Each tab fills its items from the IapManager after all tabs exist. The
 * first-purchase check and the end-date formatters read gameData on every call.
 */
package com.quatera.moo.scene.purchase.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.FirstPurchaseCampaignManager;
import com.quatera.moo.logic.PurchaseBonusManager;
import com.quatera.moo.logic.SaleManager;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PurchaseModel {
	public enum Campaign {none, sale, bonus}

	private final Environment environment;
	private final GameData gameData;
	public final Campaign campaign;
	public final Array<PurchaseTabModel> tabs;
	public PurchaseTabModel currentTab;

	public PurchaseModel(Environment environment, GameData gameData) {
		this.environment = environment;
		this.gameData = gameData;

		// Evaluated once with the construction time, so the value does not change if a sale or
		// bonus starts or ends while the screen is open.
		this.campaign = getCampaign();
		PurchaseTabModel.TabType[] tabTypes = PurchaseTabModel.TabType.values();
		this.tabs = new Array<>(true, tabTypes.length, PurchaseTabModel.class);
		for (PurchaseTabModel.TabType tabType: tabTypes) {
			if (tabType.isOpened(gameData)) {
				tabs.add(new PurchaseTabModel(gameData, tabType));
			}
		}
		// Requires at least one opened tab type; with none, get(0) on the empty array throws.
		this.currentTab = this.tabs.get(0);

		for (PurchaseTabModel tabModel: this.tabs) {
			tabModel.setUpItems(environment.getIapManager());
		}
	}

	@Deprecated
	public boolean shouldShowSaleDialog() {
		return false;
	}

	@Deprecated
	public boolean shouldShowPurchaseBonusDialog() {
		return false;
	}

	private Campaign getCampaign() {
		long currentTime = System.currentTimeMillis();
		// A sale wins over a purchase bonus when both are active.
		if (SaleManager.hasSale(gameData, currentTime)) {
			return Campaign.sale;
		}
		if (PurchaseBonusManager.hasPurchaseBonus(gameData, currentTime)) {
			return Campaign.bonus;
		}
		return Campaign.none;
	}

	public boolean shouldShowFirstPurchaseDialog() {
		long currentTime = System.currentTimeMillis();
		// When the check passes, the current time is also recorded as the last in-shop display
		// before returning true.
		if (FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInShop(gameData, environment.getTimeZone(), currentTime)) {
			FirstPurchaseCampaignManager.updateLastShowDialogInShop(gameData, currentTime);
			return true;
		}
		return false;
	}

	public String formatSaleEndDate(TimeZone timeZone) {
		// endDate is in seconds and is scaled to milliseconds before formatting, e.g. 90 becomes
		// 90000.
		return DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, TimeUnit.SECONDS.toMillis(gameData.sessionData.sale.endDate));
	}

	public String formatBonusEndDate(TimeZone timeZone) {
		return DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, TimeUnit.SECONDS.toMillis(gameData.sessionData.purchaseBonus.endDate));
	}
}
