package com.quatera.moo.scene.purchase.model;

import com.quatera.moo.scene.purchase.layout.TicketTradeType;

/**
 * What one purchase item sells: its picture, amount and price, and for ticket trades the kind of
 * trade. Each tab builds its own.
 */
public interface PurchaseEntity {
	int getId();

	String getAtlasName();

	String getImageName();

	int getAmount();

	int getPrice();

	String getPriceText();

	String getProductId();

	boolean isSale();

	boolean isPurchaseBonus();

	/**
	 * Only ticket-trade items have one; the others throw UnsupportedOperationException.
	 */
	TicketTradeType getTradeType();
}
