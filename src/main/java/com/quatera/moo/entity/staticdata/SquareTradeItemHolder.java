/*
 * Holder for SquareTradeItem rows, reached through INSTANCE and built with the key
 * "square_trade_item", using only the base class lookups.
 */
package com.quatera.moo.entity.staticdata;

public class SquareTradeItemHolder extends AbstractDLJsonDataHolder<SquareTradeItem> {
	public static final SquareTradeItemHolder INSTANCE = new SquareTradeItemHolder();

	private SquareTradeItemHolder() {
		super(SquareTradeItem.class, "square_trade_item");
	}
}
