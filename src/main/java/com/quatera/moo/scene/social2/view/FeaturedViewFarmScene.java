/*
 * Shows farms from GameData that is already loaded, so nothing is fetched by code. The constructor
 * turns that data into a code list for the base scene's navigation, in the same order. showFarm
 * then picks the entry at the current index.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.scene.farm.FarmScene;

public class FeaturedViewFarmScene extends ViewFarmScene{
	Array<GameData> userDataArray = new Array<GameData>();

	public FeaturedViewFarmScene(RootStage rootStage, FarmScene parent, Array<GameData> userData) {
		super(rootStage, parent, createFriendList(userData), null, ViewMode.ETC);
		this.userDataArray.addAll(userData);
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		farmLayer.mysteryBoxLayer.setVisible(false);
		// With an empty list, no farm is shown and no quest progress is recorded.
		if (friendList.size > 0) {
			showFarm();
			QuestManager.progressQuestType30(rootStage.gameData);
		}
	}

	@Override
	public void showFarm() {
		// currentIndex lines up with userDataArray because createFriendList keeps the input order.
		GameData data = userDataArray.get(currentIndex);
		farmLayer.showUserData(data);
		currentData = data;
	}

	private static Array<String> createFriendList(Array<GameData> userData) {
		Array<String> result = new Array<String>(userData.size);
		for(GameData data: userData) {
			result.add(data.coreData.code);
		}
		return result;
	}
}
