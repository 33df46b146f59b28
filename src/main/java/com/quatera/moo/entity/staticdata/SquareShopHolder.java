/*
 * Holder for SquareShop rows, reached through INSTANCE and built with the key "square_shop", with
 * no lookups beyond the base class.
 */
package com.quatera.moo.entity.staticdata;

public class SquareShopHolder extends AbstractDLJsonDataHolder<SquareShop> {
	public static final SquareShopHolder INSTANCE = new SquareShopHolder();

	public SquareShopHolder() {
		super(SquareShop.class, "square_shop");
	}
}
