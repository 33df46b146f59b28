/*
 * Shares one holder of StartDashLoginBonus records, passing the name "startdash_lb" and the record
 * class to AbstractHolder.
 */
package com.quatera.moo.entity.staticdata;

public class StartDashLoginBonusHolder extends AbstractHolder<StartDashLoginBonus> {

    public static final StartDashLoginBonusHolder INSTANCE = new StartDashLoginBonusHolder();

    public StartDashLoginBonusHolder() {
        super("startdash_lb", StartDashLoginBonus.class);
    }
}
