/*
 * Passes the collection scene's requests to CollectionManager and InfoManager, using the game data
 * held by the root stage. updateInfoData turns each bonus row into a local info entry and then
 * calls CollectionManager.sendToInfo with that row's id.
 */
package com.quatera.moo.scene.collection;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.dialog.BonusItemRow;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.InfoManager;

public class CollectionLogic {
    private final RootStage rootStage;

    public CollectionLogic(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    public void updateStarDisplay() {
        CollectionManager.updateStarDisplay(rootStage.gameData);
    }

    public void updateInfoData(Array<BonusItemRow> itemRows) {
        // An empty array adds nothing; each row yields exactly one info entry and one sendToInfo
        // call.
        for (BonusItemRow itemRow : itemRows) {
            InfoData infoData = new InfoData();
            infoData.type = 2;
            // The row id gets a fixed prefix, e.g. id 7 becomes local_collection_id:7.
            infoData.id = "local_collection_id:" + itemRow.getId();
            infoData.rewardType = itemRow.getInfoRewardType();
            infoData.rewardId = itemRow.getInfoRewardTypeId();
            infoData.rewardCount = itemRow.getRewardCount();
            infoData.title = itemRow.getBonusTitle();
            infoData.note = itemRow.getBonusNote();
            // Seconds since the epoch: milliseconds divided by 1000, with the remainder dropped.
            infoData.createDateTime = System.currentTimeMillis() / 1000;
            InfoManager.addLocalInfoData(rootStage.gameData, infoData);
            CollectionManager.sendToInfo(rootStage.gameData, itemRow.getId());
        }
    }
}
