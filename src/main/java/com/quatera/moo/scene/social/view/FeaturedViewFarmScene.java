/*
 * Shows a fixed set of farms whose GameData is already loaded, so nothing is fetched from the
 * network. The constructor derives the code list the base scene navigates from each entry's code
 * and keeps the GameData array in the same order. showFarm then displays the entry at currentIndex
 * directly.
 */
package com.quatera.moo.scene.social.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.QuestManager;

public class FeaturedViewFarmScene extends ViewFarmScene {

    Array<GameData> userDataArray = new Array<GameData>();

    public FeaturedViewFarmScene(final RootStage rootStage, Array<GameData> userData) {
        super(rootStage, createFriendList(userData), null);
        // Same order as the codes given to super, so currentIndex indexes both arrays.
        this.userDataArray.addAll(userData);
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);
        if (friendList.size > 0) {
            showFarm();
            // Quest progress is counted only when a farm is actually shown, which needs at least
            // one entry.
            QuestManager.progressQuestType30(rootStage.gameData);
        }
    }

    @Override
    public void showFarm() {
        GameData data = userDataArray.get(currentIndex);
        farmLayer.showUserData(data);
        this.currentData = data;
    }

    private static Array<String> createFriendList(Array<GameData> userData) {
        Array<String> ret = new Array<String>(userData.size);
        for (GameData data : userData) {
            ret.add(data.coreData.code);
        }
        return ret;
    }
}
