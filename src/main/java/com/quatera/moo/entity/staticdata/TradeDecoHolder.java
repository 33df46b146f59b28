/*
 * Exposes the one TradeDeco holder, built on AbstractDLJsonDataHolder with the name "trade_deco";
 * the private constructor leaves INSTANCE as the only way to get one.
 */
package com.quatera.moo.entity.staticdata;

public class TradeDecoHolder extends AbstractDLJsonDataHolder<TradeDeco> {
    private TradeDecoHolder() {
        super(TradeDeco.class, "trade_deco");
    }

    public static TradeDecoHolder INSTANCE = new TradeDecoHolder();
}
