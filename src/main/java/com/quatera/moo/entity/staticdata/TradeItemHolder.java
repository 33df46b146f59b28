/*
 * Exposes the one TradeItem holder, built on AbstractDLJsonDataHolder with the name "trade_item";
 * the private constructor keeps other copies from being made.
 */
package com.quatera.moo.entity.staticdata;

public class TradeItemHolder extends AbstractDLJsonDataHolder<TradeItem> {
    private TradeItemHolder() {
        super(TradeItem.class, "trade_item");
    }

    public static TradeItemHolder INSTANCE = new TradeItemHolder();
}
