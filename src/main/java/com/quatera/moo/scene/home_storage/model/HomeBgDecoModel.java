/*
 * Presents one HomeBg background record as an item in the home storage screen. The record's
 * tab_number selects one of four HomeBgDecoType kinds, and that kind decides which storage tab
 * holds the item, whether it is shown at all, and which callback getDecoCallBack returns. Id,
 * names, popup text and sort order are read from the HomeBg. The new flag is read from
 * gameData.homeData.new_home_bg_deco and cleared through HomeDataManager.HomeBgStrage. The static
 * startDeploy methods begin placement in a HomeScene: a wallpaper goes straight to the scene,
 * while the other kinds first open the background guide layer on a fixed tab and queue a selection
 * scene once a RoomBgSet is picked.
 */
package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.HomeBgGuideLayer;
import com.quatera.moo.scene.farm.home.select.bgselect.BgDecoSelectScene;
import com.quatera.moo.scene.farm.home.select.windowselect.WindowSelectScene;
import com.quatera.moo.scene.home_storage.HomeStorageDecoCallback;
import com.quatera.moo.scene.home_storage.HomeStorageScene;

public class HomeBgDecoModel extends HomeStorageDecoModel {
	/**
	 * Set once in the constructor from homeBg.tab_number; null when that number matches none of
	 * the four kinds, for example 5.
	 */
	public HomeBgDecoType decoType;
	public HomeBg homeBg;

	/**
	 * Maps the static data's tab_number to a storage tab. CURTAIN, HANGING and WALL_ORNAMENT all
	 * share the WALL_ORNAMENT tab, so WALL_PAPER is the only kind with a tab of its own.
	 */
	public enum HomeBgDecoType {
		WALL_PAPER(2, HomeStorageTabModel.HomeStorageTabType.WALL_PAPER),
		CURTAIN(3, HomeStorageTabModel.HomeStorageTabType.WALL_ORNAMENT),
		HANGING(7, HomeStorageTabModel.HomeStorageTabType.WALL_ORNAMENT),
		WALL_ORNAMENT(10, HomeStorageTabModel.HomeStorageTabType.WALL_ORNAMENT);

		HomeBgDecoType(int tab_number, HomeStorageTabModel.HomeStorageTabType tabType) {
			this.tab_number = tab_number;
			this.tabType = tabType;
		}

		private HomeStorageTabModel.HomeStorageTabType tabType;
		public int tab_number;

		/**
		 * Overloads the enum's String valueOf. It scans values() in declaration order and returns
		 * the first kind whose tab_number equals homeBg.tab_number, so 7 gives HANGING; any other
		 * number gives null.
		 */
		public static HomeBgDecoType valueOf(HomeBg homeBg) {
			for (HomeBgDecoType t : HomeBgDecoType.values()) {
				if (t.tab_number == homeBg.tab_number) {
					return t;
				}
			}
			return null;
		}
	}

	public HomeBgDecoModel(HomeStorageScene scene, RootStage rootStage, int ownStorage, int ownDeploy, HomeBg homeBg) {
		super(scene, rootStage, ownStorage, ownDeploy);
		this.homeBg = homeBg;
		decoType = HomeBgDecoType.valueOf(homeBg);
	}

	@Override
	public int getId() {
		return homeBg.id;
	}

	@Override
	public String getName(Lang lang) {
		// The sub name is appended directly, with no separator.
		return homeBg.getName(lang) + homeBg.getSubName(lang);
	}

	@Override
	public String getPopupText(Lang lang) {
		return homeBg.getPopupText(lang);
	}

	@Override
	public HomeStorageTabModel.HomeStorageTabType getTabType() {
		// Looks the kind up again from the public homeBg field instead of reading decoType, so the
		// result follows homeBg even if that field is replaced after construction.
		HomeBgDecoType homeBgDecoType = HomeBgDecoType.valueOf(homeBg);
		if (homeBgDecoType == null) {
			return null;
		} else {
			return homeBgDecoType.tabType;
		}
	}

	@Override
	public int getOrders() {
		return homeBg.orders;
	}

	@Override
	public boolean isShow() {
		// Items whose tab_number maps to no kind are hidden, and HomeStorageModel skips them when
		// it fills the tabs.
		return HomeBgDecoType.valueOf(homeBg) != null;
	}

	@Override
	public boolean isFunctional() {
		// Any nonzero effect value counts as functional.
		return homeBg.effect != 0;
	}

	@Override
	public boolean isNew(GameData gameData) {
		return gameData.homeData.new_home_bg_deco.contains(homeBg.id);
	}

	@Override
	public void onRemoveNewIcon() {
		super.onRemoveNewIcon();
		// Runs the base handling first, then drops this id from the stored new-item set.
		HomeDataManager.HomeBgStrage.removeNewDeco(rootStage.gameData, homeBg.id);
	}

	@Override
	public HomeStorageDecoCallback getDecoCallBack() {
		HomeStorageDecoCallbackImpl callbackImpl = null;
		// Builds a fresh callback on each call. Each of the four kinds has its own implementation.
		switch (decoType) {
			case WALL_PAPER:
				callbackImpl = new HomeStorageDecoCallbackWallPaperImpl();
				break;
			case CURTAIN:
				callbackImpl = new HomeStorageDecoCallbackCurtainImpl();
				break;
			case HANGING:
				callbackImpl = new HomeStorageDecoCallbackHangingImpl();
				break;
			case WALL_ORNAMENT:
				callbackImpl = new HomeStorageDecoCallbackBgDecoImpl();
				break;
		}

		return callbackImpl;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" +
				"id=" + homeBg.id +
				'}';
	}

	/**
	 * 模様替えモード開始
	 *
	 * @param homeBgId    ホーム背景ID
	 */
	public static void startDeployWallpaperDeco(final RootStage rootStage, final HomeScene homeScene, final int homeBgId) {
		// Wallpaper needs no background-set choice, so the id is handed directly to the home
		// scene.
		homeScene.startDeployWallpaperDeco(homeBgId);
	}

	/**
	 * 模様替えモード開始
	 *
	 * @param homeBgId    ホーム背景ID
	 */
	public static void startDeployBgDeco(final RootStage rootStage, final HomeScene homeScene, final int homeBgId) {
		final int roomId = homeScene.currentRoom.id;
		RoomBgSetHolder.INSTANCE.findByRoomId(roomId);
		// When a set is chosen, a BgDecoSelectScene is queued for the current room, that set's id
		// and this background. Cancelling does nothing.
		HomeBgGuideLayer.BgSetSelectListener listener = new HomeBgGuideLayer.BgSetSelectListener() {

			@Override
			public void onSelect(RoomBgSet bgset) {
				// currentRoom is read when the user selects, not when the guide layer opens.
				new BgDecoSelectScene(rootStage, homeScene, homeScene.currentRoom, bgset.id, homeBgId).showQueue();
			}

			@Override
			public void onCancel() {
			}
		};
		// The guide layer opens on the wall ornament tab number, 10.
		homeScene.homeLayer.homeBgGuideLayer.showTabNum(HomeBgDecoType.WALL_ORNAMENT.tab_number, listener, homeBgId);
	}

	/**
	 * 模様替えモード開始
	 *
	 * @param homeBgId    ホーム背景ID
	 */
	public static void startDeployHangingDeco(final RootStage rootStage, final HomeScene homeScene, final int homeBgId) {
		final int roomId = homeScene.currentRoom.id;
		RoomBgSetHolder.INSTANCE.findByRoomId(roomId);
		HomeBgGuideLayer.BgSetSelectListener listener = new HomeBgGuideLayer.BgSetSelectListener() {

			@Override
			public void onSelect(RoomBgSet bgset) {
				new BgDecoSelectScene(rootStage, homeScene, homeScene.currentRoom, bgset.id, homeBgId).showQueue();
			}

			@Override
			public void onCancel() {
			}
		};
		// Same flow as the wall ornament method, but the guide layer opens on the hanging tab
		// number, 7.
		homeScene.homeLayer.homeBgGuideLayer.showTabNum(HomeBgDecoType.HANGING.tab_number, listener, homeBgId);
	}

	/**
	 * 模様替えモード開始
	 *
	 * @param homeBgId    ホーム背景ID
	 */
	public static void startDeployWindowDeco(final RootStage rootStage, final HomeScene homeScene, final int homeBgId) {
		final int roomId = homeScene.currentRoom.id;
		RoomBgSetHolder.INSTANCE.findByRoomId(roomId);
		HomeBgGuideLayer.BgSetSelectListener listener = new HomeBgGuideLayer.BgSetSelectListener() {
			@Override
			public void onSelect(RoomBgSet bgset) {
				// Unlike the other start methods, this passes the whole RoomBgSet to the selection
				// scene rather than only its id.
				new WindowSelectScene(rootStage, homeScene, homeScene.currentRoom, bgset, homeBgId).showQueue();
			}

			@Override
			public void onCancel() {
			}
		};
		// Window placement opens the guide layer on CURTAIN's tab number, 3.
		homeScene.homeLayer.homeBgGuideLayer.showTabNum(HomeBgDecoType.CURTAIN.tab_number, listener, homeBgId);
	}
}
