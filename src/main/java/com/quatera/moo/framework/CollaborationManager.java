/*
 * Grants a cross-promotion reward once per collaboration id. addCollaborationCoupon reads the
 * decoration id from settings, finds its Shop entry, builds a localized local info entry with that
 * item as its reward, and queues it through InfoManager. It then records the id in the user's
 * collaboration list and marks the save data as modified.
 */
package com.quatera.moo.framework;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.logic.InfoManager;

public interface CollaborationManager {
    String PETER = "peter";

    void checkPeter();

    class Logic {
        /**
         * Creates the info entry before recording the id, so the entry has been added by the time
         * the collaboration is marked as received.
         */
        public static void addCollaborationCoupon(final GameData data, final String id) {
            final int productId = SettingHolder.INSTANCE.getSetting().cross_promo_deco_id;
            final Shop shop = ShopHolder.INSTANCE.findById(productId);

            final InfoData infoData = new InfoData();
            infoData.type = 7;
            infoData.id = "collaboration_" + id;
            infoData.title = LocalizeHolder.INSTANCE.getText("cross_promo1", "");
            infoData.note = LocalizeHolder.INSTANCE.getText("cross_promo2", "");
            infoData.rewardType = 6;
            infoData.rewardId = shop.id;
            infoData.rewardCount = 1;
            // Stores the creation time in whole seconds since the epoch, not milliseconds.
            infoData.createDateTime = System.currentTimeMillis() / 1000;
            infoData.limitDateTime = 0;
            InfoManager.addLocalInfoData(data, infoData);
            enableCollaborationReceived(data, id);
        }

        /**
         * Adds the id to the user's collaboration list and sets isModifySaveData so the changed
         * user data is flagged as needing to be saved.
         */
        private static void enableCollaborationReceived(final GameData data, final String id) {
            data.userData.collaboration.add(id);
            data.sessionData.isModifySaveData = true;
        }
    }
}
