/*
 * Presents one Home decoration record as an item in the home storage screen. Its tab_number
 * selects one of five HomeDecoType kinds, and NORMAL, TABLE and CHAIR share the NORMAL storage
 * tab. The kind decides tab, visibility and the callback getDecoCallBack returns, and the new flag
 * lives in gameData.homeData.new_home_deco. The static methods start placement in a HomeScene.
 * Deco and floor mode switch the home layer's move mode and then start deployment with a
 * completion callback that updates storage. Desktop placement first asks the layer for a table
 * tile and then queues a DesktopDecoSelectScene.
 */
package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.HomeLayer;
import com.quatera.moo.scene.farm.home.select.desktopselect.DesktopDecoSelectScene;
import com.quatera.moo.scene.home_storage.HomeStorageDecoCallback;
import com.quatera.moo.scene.home_storage.HomeStorageScene;

public class HomeDecoModel extends HomeStorageDecoModel {
	/**
	 * Null when the record's tab_number is not 1 to 5.
	 */
	public HomeDecoType decoType;
	public Home home;

	public enum HomeDecoType {
		NORMAL(1, HomeStorageTabModel.HomeStorageTabType.NORMAL),
		TABLE(2, HomeStorageTabModel.HomeStorageTabType.NORMAL),
		CHAIR(3, HomeStorageTabModel.HomeStorageTabType.NORMAL),
		DESKTOP(4, HomeStorageTabModel.HomeStorageTabType.DESKTOP),
		CARPET(5, HomeStorageTabModel.HomeStorageTabType.CARPET),;

		HomeDecoType(int tab_number, HomeStorageTabModel.HomeStorageTabType tabType) {
			this.tab_number = tab_number;
			this.tabType = tabType;
		}

		/**
		 * Private, but the enclosing class can still read it, and isFloorDeco does.
		 */
		private int tab_number;
		public Class<HomeStorageDecoCallback> callback;
		public HomeStorageTabModel.HomeStorageTabType tabType;

		/**
		 * Returns the first kind whose tab_number equals home.tab_number, so 4 gives DESKTOP; any
		 * other number gives null.
		 */
		public static HomeDecoType valueOf(Home home) {
			for (HomeDecoType t : HomeDecoType.values()) {
				if (t.tab_number == home.tab_number) {
					return t;
				}
			}
			return null;
		}
	}

	public HomeDecoModel(HomeStorageScene scene, RootStage rootStage, int ownStorage, int ownDeploy, Home home) {
		super(scene, rootStage, ownStorage, ownDeploy);
		this.home = home;
		decoType = HomeDecoType.valueOf(home);
	}

	@Override
	public int getId() {
		return home.id;
	}

	@Override
	public String getName(Lang lang) {
		return home.getName(lang) + home.getSubName(lang);
	}

	@Override
	public String getPopupText(Lang lang) {
		return home.getPopupText(lang);
	}

	@Override
	public HomeStorageTabModel.HomeStorageTabType getTabType() {
		// Uses the kind cached at construction.
		return decoType == null ? null : decoType.tabType;
	}

	@Override
	public int getOrders() {
		return home.orders;
	}

	@Override
	public boolean isShow() {
		return HomeDecoModel.HomeDecoType.valueOf(home) != null;
	}

	@Override
	public boolean isFunctional() {
		// Tables, tab_number 2, are functional even when effect is 0.
		return home.effect != 0 || home.tab_number == 2;
	}

	@Override
	public boolean isNew(GameData gameData) {
		return gameData.homeData.new_home_deco.contains(home.id);
	}

	@Override
	public void onRemoveNewIcon() {
		super.onRemoveNewIcon();
		HomeDataManager.HomeDecoStrage.removeNewDeco(rootStage.gameData, home.id);
	}

	@Override
	public HomeStorageDecoCallback getDecoCallBack() {
		HomeStorageDecoCallbackImpl callbackImpl = null;
		// TABLE and CHAIR share NORMAL's deco-mode callback. CARPET uses floor mode and DESKTOP
		// has its own callback.
		switch (decoType) {
			case NORMAL:
			case TABLE:
			case CHAIR:
				callbackImpl = new HomeStorageDecoCallbackDecoModeImpl();
				break;
			case CARPET:
				callbackImpl = new HomeStorageDecoCallbackFloorModeImpl();
				break;
			case DESKTOP:
				callbackImpl = new HomeStorageDecoCallbackDeskTopImpl();
				break;
		}
		return callbackImpl;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" +
				"id=" + home.id +
				'}';
	}

    /**
	 * 模様替えモード開始
	 *
	 * @param gameData
	 * @param scene
	 * @param home_id   ホームデコID
	 */
	public static void startDeployDecoMode(final GameData gameData, final HomeScene scene, final int home_id) {
		Runnable onComplete = new Runnable() {
			@Override
			public void run() {
				// Once placement completes, addStorage is called with -1 for this id. Cancelling
				// only logs.
				HomeDataManager.HomeDecoStrage.addStorage(gameData, home_id, -1);
				Logger.debug("配置完了");
			}
		};
		Runnable onCancel = new Runnable() {
			@Override
			public void run() {
				Logger.debug("配置キャンセル");
			}
		};

		// The move mode is set before deployment starts. startDeployFloorMode differs only in
		// using FLOOR_MODE.
		scene.homeLayer.setHomeMoveMode(HomeLayer.HomeMoveMode.DECO_MODE);
		scene.startDeployDeco(home_id, onComplete, onCancel);
	}

	public static void startDeployFloorMode(final GameData gameData, final HomeScene scene, final int home_id) {
		Runnable onComplete = new Runnable() {
			@Override
			public void run() {
				HomeDataManager.HomeDecoStrage.addStorage(gameData, home_id, -1);
				Logger.debug("配置完了");
			}
		};
		Runnable onCancel = new Runnable() {
			@Override
			public void run() {
				Logger.debug("配置キャンセル");
			}
		};

		scene.homeLayer.setHomeMoveMode(HomeLayer.HomeMoveMode.FLOOR_MODE);
		scene.startDeployDeco(home_id, onComplete, onCancel);
	}


	public static void startDeployDesktopDeco(final RootStage rootStage, final HomeScene homeScene, final int homeId) {
		// The record is needed both for the table size and for the selection scene opened later.
		final Home home = HomeHolder.INSTANCE.findById(homeId);
		HomeLayer.DecoSelectListener listener = new HomeLayer.DecoSelectListener() {
			@Override
			public void onSelect(HomeTileData selectedTile) {
				// The scene receives the tile chosen on the layer together with the desktop
				// decoration.
				new DesktopDecoSelectScene(rootStage, homeScene, homeScene.currentRoom, selectedTile, home).showQueue();
			}

			@Override
			public void onCancel() {
			}
		};
		// A table_size of 2 asks the layer for large tables; any other value asks for regular
		// ones.
		boolean useLargeTable = (home.table_size == 2);
		homeScene.homeLayer.startSelectTableDeco(listener, useLargeTable, home);
	}

	public static boolean isFloorDeco(Home home) {
		// True only for tab_number 5.
		return HomeDecoType.CARPET.tab_number == home.tab_number;
	}
}
