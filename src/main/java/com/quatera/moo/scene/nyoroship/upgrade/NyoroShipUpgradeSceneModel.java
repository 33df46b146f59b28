/*
 * Wraps the game data for the ship upgrade screen. The required item slots are read once at
 * construction, and each action checks the state of a slot before handing the change to
 * NyoroShipUpgradeManager.
 */
package com.quatera.moo.scene.nyoroship.upgrade;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.NyoroShipUpgradeManager;

public class NyoroShipUpgradeSceneModel {

    public final Array<NyoroShipUpgradeManager.RequiredItemSlot> requiredItemSlots;

    private final GameData gameData;

    public NyoroShipUpgradeSceneModel(GameData gameData) {
        this.requiredItemSlots = NyoroShipUpgradeManager.getCurrentRequiredItemSlots(gameData);
        this.gameData = gameData;
    }

    /**
     * True when no slot is still uncollected, so an empty slot array also counts as complete.
     */
    public boolean hasCollectedAllSlot() {
        for (final NyoroShipUpgradeManager.RequiredItemSlot requiredItemSlot : requiredItemSlots) {
            if (!requiredItemSlot.hasCollected()) {
                return false;
            }
        }
        return true;
    }

    public boolean canCollect(final NyoroShipUpgradeManager.RequiredItemSlot slot) {
        if (slot.hasCollected()) {
            return false;
        }

        // 不足数が 0 以下なら回収可能
        return slot.countShortCount(gameData) <= 0;
    }

    /**
     * A slot that is already collected is refused here with false, so the manager is only asked to
     * collect an open slot.
     */
    public boolean collectSlot(final NyoroShipUpgradeManager.RequiredItemSlot slot) {
        if (slot.hasCollected()) {
            return false;
        }

        return NyoroShipUpgradeManager.collectSlot(gameData, slot);
    }

    /**
     * The upgrade is started only once every slot is collected; otherwise false is returned.
     */
    public boolean executeUpgrade() {
        if (!hasCollectedAllSlot()) {
            return false;
        }
        return NyoroShipUpgradeManager.startToUpgrade(gameData);
    }
}
