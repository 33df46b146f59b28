/*
 * Gathers everything the purchase screen's tabs and items report upward. That covers tab switches,
 * taps on each kind of product (ruby, shell, ticket trade, welcome, limited and SP ticket
 * packages), requests to show a dialog or start a tutorial story, and a ticket being obtained.
 * Layout classes call these instead of acting on the screen themselves.
 */
package com.quatera.moo.scene.purchase;

import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.purchase.layout.PurchaseItem;
import com.quatera.moo.scene.purchase.layout.PurchaseTab;
import com.quatera.moo.scene.purchase.layout.TicketTradeItem;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

/**
 * What the purchase screen's tabs and items ask of the screen; PurchaseCallbackImpl answers.
 */
public interface PurchaseCallback {
	void onTabSwitch(PurchaseTab tab);

	void onClickRuby(PurchaseItem item);

	void onClickShell(PurchaseItem item);

	void onClickTicketTrade(TicketTradeItem item);

	void onClickWelcomePackage(WelcomePackageManager.Type type);

	void onClickLimitedPackage(LimitedPackage limitedPackage);

	void onClickSPTicket(SPTicketModel spTicketModel);

	void onRequestToShowDialog(SceneObject dialog);

	void onGetTicket(int itemId);

	void onRequestToStartTutorial(int storyId);
}
