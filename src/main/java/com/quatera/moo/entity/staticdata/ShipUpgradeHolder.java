/*
 * Holder for ShipUpgrade rows, reached through INSTANCE and built with the key "ship_upgrade",
 * offering a lookup by level and a scan for the highest level.
 */
package com.quatera.moo.entity.staticdata;

public class ShipUpgradeHolder extends AbstractHolder<ShipUpgrade> {
    public static final ShipUpgradeHolder INSTANCE = new ShipUpgradeHolder();

    private ShipUpgradeHolder() {
        super("ship_upgrade", ShipUpgrade.class);
    }

    /**
     * Returns the first row whose ship_lv equals level, or null; any level above getMaxShipLevel()
     * gives null.
     */
    public ShipUpgrade findByLevel(int level) {
        for (ShipUpgrade upgrade : findAll()) {
            if (upgrade.ship_lv == level) {
                return upgrade;
            }
        }
        return null;
    }

    /**
     * Starts from 0, so an empty table, or one whose levels are all zero or negative, returns 0;
     * for levels 1, 3 and 2 it returns 3.
     */
    public int getMaxShipLevel() {
        int maxLevel = 0;
        for (ShipUpgrade upgrade : findAll()) {
            if (upgrade.ship_lv > maxLevel) {
                maxLevel = upgrade.ship_lv;
            }
        }
        return maxLevel;
    }
}
