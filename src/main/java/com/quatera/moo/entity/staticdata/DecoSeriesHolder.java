/*
 * Shared holder of DecoSeries records, loaded from data named deco_series.
 */
package com.quatera.moo.entity.staticdata;

public class DecoSeriesHolder extends AbstractHolder<DecoSeries> {
    public static final DecoSeriesHolder INSTANCE = new DecoSeriesHolder();

    public DecoSeriesHolder() {
        super("deco_series", DecoSeries.class);
    }
}
