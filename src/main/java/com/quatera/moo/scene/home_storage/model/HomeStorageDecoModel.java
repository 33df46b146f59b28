package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.home_storage.HomeStorageDecoCallback;
import com.quatera.moo.scene.home_storage.HomeStorageScene;

/**
 * One entry of the home storage: a deco with how many are stored and how many are placed.
 */
public abstract class HomeStorageDecoModel {
	public final HomeStorageScene scene;
	public final RootStage rootStage;
	public final int ownStorage;
	public final int ownDeployed;

	public HomeStorageDecoModel(HomeStorageScene scene, RootStage rootStage, int ownStorage, int ownDeploy) {
		this.scene = scene;
		this.rootStage = rootStage;
		this.ownStorage = ownStorage;
		this.ownDeployed = ownDeploy;
	}

	public abstract int getId();

	public abstract String getName(Lang lang);

	public abstract String getPopupText(Lang lang);

	public abstract HomeStorageTabModel.HomeStorageTabType getTabType();

	public abstract int getOrders();

	public abstract boolean isShow();

	public abstract boolean isFunctional();

	public abstract boolean isNew(GameData gameData);

	/**
	 * Called once the cell's "new" icon is taken away; subclasses clear the new mark.
	 */
	public void onRemoveNewIcon() {
	}

	public abstract HomeStorageDecoCallback getDecoCallBack();
}
