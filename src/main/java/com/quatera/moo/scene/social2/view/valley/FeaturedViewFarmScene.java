/*
 * Shows a sequence of recommended users' valleys and Moomin houses whose data already sits in the
 * RecommendDataModel objects, so updateFarm makes no network request. The user codes are passed to
 * ViewFarmScene as its friend list, in the same order as recommendedDataArray, which lets
 * currentIndex address both. The farm, home and island switch buttons are hidden and their
 * handlers do nothing. The BGM follows whether the current entry is house data.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.social2.RecommendDataModel;

public class FeaturedViewFarmScene extends ViewFarmScene {

    /**
     * Stays index-aligned with the inherited friendList built by createFriendList.
     */
    final Array<RecommendDataModel> recommendedDataArray = new Array<>();

    public FeaturedViewFarmScene(RootStage rootStage, FarmScene farmScene, Array<RecommendDataModel> recommendDataModels) {
        super(rootStage, farmScene, createFriendList(recommendDataModels), null, ViewMode.ETC);
        recommendedDataArray.addAll(recommendDataModels);
    }

    private static Array<String> createFriendList(Array<RecommendDataModel> recommendDataModels) {
        final Array<String> friendList = new Array<>(recommendDataModels.size);
        for (RecommendDataModel model : recommendDataModels) {
            friendList.add(model.getCode());
        }
        return friendList;
    }

    @Override
    protected void init(Group root) {
        super.init(root);
        farmLayer.sceneSwitchTouchAreaLayer.setVisible(false);
        farmLayer.mysteryBoxLayer.setVisible(false);
        farmLayer.bossLayer.setVisible(false);
        // With an empty list nothing is shown and quest type 30 is not progressed.
        if (friendList.size > 0) {
            showFarm();
            QuestManager.progressQuestType30(rootStage.gameData);
        }
    }

    @Override
    protected void updateFarm() {
        RecommendDataModel model = recommendedDataArray.get(currentIndex);
        // Valley data goes to the farm layer and land, and house data opens the home view; an
        // entry with neither does nothing here.
        if (model.isMoominValleyData()) {
            GameData gameData = model.getMoominValleyData();
            farmLayer.showUserData(gameData);
            updateLand(gameData);
        } else if (model.isMoominHouseData()) {
            showHome(model.getMoominHouseData());
        }
    }

    @Override
    public void closeScene() {
        // Restores the player's own farm BGM before the scene closes.
        farmScene.playFarmBgm(rootStage.gameData);
        super.closeScene();
    }

    @Override
    public void onShowFarmButtonClicked() {
    }

    @Override
    public void onShowHomeButtonClicked() {
    }

    @Override
    public void onShowIslandButtonClicked() {
    }

    @Override
    protected void refreshSwitchSceneButtons() {
        showFarmButton.setVisible(false);
        showHomeButton.setVisible(false);
        showIslandButton.setVisible(false);
    }

    @Override
    protected void refreshBgm() {
        RecommendDataModel model = recommendedDataArray.get(currentIndex);
        // A null entry falls back to the farm BGM.
        if (model != null && model.isMoominHouseData()) {
            rootStage.bgmManager.play("home2");
        } else {
            farmScene.playFarmBgm(rootStage.gameData);
        }
    }

    @Override
    protected void dispose() {
        super.dispose();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.VIEW_FARM);
        ResourceManager.INSTANCE.unloadAllBgTextures();
    }
}
