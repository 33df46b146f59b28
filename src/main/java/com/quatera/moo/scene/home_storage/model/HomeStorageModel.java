/*
 * Builds the data behind the home storage screen. It creates one tab model per tab type and
 * restores the last open tab from session data. It then merges stored counts and counts placed in
 * this room into one item per decoration id, places every shown item in its tab with a new-item
 * count, and sorts each tab. Each item is an anonymous subclass whose onRemoveNewIcon also
 * decrements its tab's newCount, so a tab's badge follows icon removal. setCurrentTab writes the
 * chosen tab back to session data for the next visit.
 */
package com.quatera.moo.scene.home_storage.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.homelayer.HomeBgLayer;
import com.quatera.moo.scene.home_storage.HomeStorageScene;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * ストレージに関するモデル
 */
public class HomeStorageModel {
	/**
	 * Keyed by HomeStorageTabType.index.
	 */
	public final IntMap<HomeStorageTabModel> tabs = new IntMap<>(5);
	/**
	 * Stays null if the saved index matches no created tab, for example a debug tab saved before a
	 * non-debug build, until setCurrentTab is called.
	 */
	private HomeStorageTabModel currentTab;

	/**
	 * Indices into each per-id count pair: slot 0 holds the stored count, slot 1 the count placed
	 * in this room.
	 */
	private final int STORAGE = 0;
	private final int DEPLOY = 1;

	private RootStage rootStage;

	public HomeStorageModel(RootStage rootStage, HomeRoomData homeRoomData, HomeStorageScene scene) {
		this.rootStage = rootStage;

		//タブの作成
		for (HomeStorageTabModel.HomeStorageTabType type : HomeStorageTabModel.HomeStorageTabType.values()) {
			// The debug tab is created only in debug-mode packages. Every other type gets a tab.
			if (PackageType.isDebugModePackage() || type != HomeStorageTabModel.HomeStorageTabType.debug) {
				HomeStorageTabModel homeStorageTabModel = new HomeStorageTabModel(homeRoomData, type);
				tabs.put(type.index, homeStorageTabModel);
				if (homeStorageTabModel.type.index == rootStage.gameData.sessionData.homeStorageTab) {
					currentTab = homeStorageTabModel;
				}
			}
		}

		Array<HomeStorageDecoModel> items = new Array<>();

		Map<Integer, int[]> map = calcHomeDeco(homeRoomData, rootStage.gameData.homeData.home_deco_storage);
		for (Map.Entry<Integer, int[]> entry : map.entrySet()) {
			int id = entry.getKey();
			int[] nums = entry.getValue();
			Home home = HomeHolder.INSTANCE.findById(id);
			// Ids that have no static record are left out of the screen.
			if (home == null) {
				continue;
			}
			items.add(new HomeDecoModel(scene, rootStage, nums[STORAGE], nums[DEPLOY], home) {
				@Override
				public void onRemoveNewIcon() {
					super.onRemoveNewIcon();
					// Keeps the owning tab's badge count in step with the cleared flag.
					HomeStorageTabModel tabModel = HomeStorageModel.this.tabs.get(getTabType().index);
					tabModel.newCount--;
				}
			});
		}

		Map<Integer, int[]> bgMap = calcHomeBgDeco(homeRoomData, rootStage.gameData.homeData.home_bg_storage);

		for (Map.Entry<Integer, int[]> entry : bgMap.entrySet()) {
			int id = entry.getKey();
			int[] nums = entry.getValue();
			HomeBg bg = HomeBgHolder.INSTANCE.findById(id);
			if (bg == null) {
				continue;
			}
			// Wallpaper counts are adjusted so that the wallpaper on the wall counts as placed
			// instead of stored.
			int storage = getShownOwnStorage(nums, bg, scene);
			int deploy = getShownOwnDeploy(nums, bg, scene);
			items.add(new HomeBgDecoModel(scene, rootStage, storage, deploy, bg) {
				@Override
				public void onRemoveNewIcon() {
					super.onRemoveNewIcon();
					HomeStorageTabModel tabModel = HomeStorageModel.this.tabs.get(getTabType().index);
					tabModel.newCount--;
				}
			});
		}


		// Hidden items and items with no tab are skipped. Every other item joins its tab, and new
		// ones raise that tab's newCount.
		for (HomeStorageDecoModel item : items) {
			if (!item.isShow()) {
				continue;
			}
			//タブを取得
			HomeStorageTabModel.HomeStorageTabType tabType = item.getTabType();
			if (tabType == null) {
				continue;
			}
			HomeStorageTabModel tabModel = tabs.get(tabType.index);
			tabModel.items.add(item);
			if (item.isNew(rootStage.gameData)) {
				tabModel.newCount++;
			}
		}

		if (PackageType.isDebugModePackage()) {
			if (tabs.get(HomeStorageTabModel.HomeStorageTabType.debug.index) != null) {
				// Fills the debug tab after the normal tabs, using the full item list, which
				// includes hidden items.
				debug(scene, items);
			}
		}

		// ストレージにあるものを先頭に、それぞれ表示順で並べる
		for (IntMap.Entry<HomeStorageTabModel> entry : tabs) {
			// Items with ownStorage above 0 come first, then the rest, each group in ascending
			// getOrders. Example: A has 2 stored and order 30, B has 0 stored and order 10, C has
			// 1 stored and order 20; the result is C, A, B.
			entry.value.items.sort(new Comparator<HomeStorageDecoModel>() {
				@Override
				public int compare(HomeStorageDecoModel o1, HomeStorageDecoModel o2) {
					if (o1.ownStorage > 0) {
						if (o2.ownStorage <= 0) {
							return -1;
						} else {
							return o1.getOrders() - o2.getOrders();
						}
					} else if (o1.ownStorage > 0) {
						return 0;
					} else {
						if (o2.ownStorage > 0) {
							return 1;
						} else {
							return o1.getOrders() - o2.getOrders();
						}
					}
				}
			});
		}
	}

	private int getShownOwnStorage(int[] nums, HomeBg bg, HomeStorageScene scene) {
		int storage = nums[STORAGE];

		// 現在表示されている壁紙はこの中から除外して表示

		if (bg.tab_number != 2) {
			return storage;
		}

		// A null wallpaperId means the room shows the default wallpaper, so DEFAULT_WALLPAPER_ID
		// is the one adjusted.
		if (scene.homeScene.currentRoom.wallpaperId == null) {
			// デフォルトの場合は200101で
			return (bg.id == HomeBgLayer.DEFAULT_WALLPAPER_ID) ? (storage - 1) : storage;
		}

		int wallpaper_id = scene.homeScene.currentRoom.wallpaperId;
		if (wallpaper_id != bg.id) return storage;
		return storage - 1;
	}

	/**
	 * Mirrors getShownOwnStorage: the current wallpaper gains one placed count, so 0 becomes 1.
	 */
	private int getShownOwnDeploy(int[] nums, HomeBg bg, HomeStorageScene scene) {
		int ownDeploy = nums[DEPLOY];
		if (bg.tab_number != 2) {
			return ownDeploy;
		}

		if (scene.homeScene.currentRoom.wallpaperId == null) {
			return (bg.id == HomeBgLayer.DEFAULT_WALLPAPER_ID) ? (ownDeploy + 1) : ownDeploy;
		}
		int wallpaper_id = scene.homeScene.currentRoom.wallpaperId;
		if (wallpaper_id != bg.id) return ownDeploy;
		return ownDeploy + 1;
	}


	public HomeStorageTabModel getCurrentTab() {
		return currentTab;
	}

	/**
	 * Must receive a non-null tab. Saving its index lets the next construction reopen the same
	 * tab.
	 */
	public void setCurrentTab(HomeStorageTabModel currentTab) {
		this.currentTab = currentTab;
		rootStage.gameData.sessionData.homeStorageTab = currentTab.type.index;
	}

	/**
	 * ホームデコ計算
	 */
	private Map<Integer, int[]> calcHomeDeco(HomeRoomData homeRoomData, Map<Integer, Integer> storages) {
		Map<Integer, int[]> map = new HashMap<>();
		// Ids are collected from decorations counted across rooms, but slot 1 holds only this
		// room's count, so an id placed elsewhere can start with 0 in both slots.
		IntIntMap allIds = HomeDataManager.countAllRoomDeco(rootStage.gameData);
		for (IntIntMap.Entry entry : allIds) {
			int[] data = new int[]{
					0,
					HomeDataManager.HomeDecoStrage.getCount(homeRoomData, entry.key)
			};
			map.put(entry.key, data);
		}

		// Stored counts fill slot 0. An id that is only in storage gets a pair of the stored count
		// and 0.
		for (Map.Entry<Integer, Integer> entry : storages.entrySet()) {
			int id = entry.getKey();
			int[] num = map.get(id);
			if (num == null) {
				int[] data = new int[]{
						entry.getValue(),
						0
				};
				map.put(id, data);
			} else {
				num[STORAGE] = entry.getValue();
			}
		}
		return map;
	}

	/**
	 * 背景デコを計算する
	 */
	private Map<Integer, int[]> calcHomeBgDeco(HomeRoomData homeRoomData, Map<Integer, Integer> storages) {
		Map<Integer, int[]> map = new HashMap<>();
		//部屋の装飾計算
		for (Map.Entry<Integer, Integer> entry : homeRoomData.bg_deco.entrySet()) {
			int[] num = map.get(entry.getValue());
			if (num == null) {
				int[] data = new int[]{
						0,
						HomeDataManager.HomeBgStrage.getCount(homeRoomData, entry.getValue())
				};
				map.put(entry.getValue(), data);
			}
		}

		for (Map.Entry<Integer, Integer> entry : storages.entrySet()) {
			int id = entry.getKey();
			int[] num = map.get(id);
			if (num == null) {
				int[] data = new int[]{
						entry.getValue(),
						0
				};
				map.put(id, data);
			} else {
				num[STORAGE] = entry.getValue();
			}
		}
		return map;
	}

	/**
	 * デバッグモードの場合のストレージ
	 *
	 * @param scene       ストレージ画面
	 * @param items       アイテムリスト
	 */
	private void debug(HomeStorageScene scene, Array<HomeStorageDecoModel> items) {
		HomeStorageTabModel tabModel = tabs.get(HomeStorageTabModel.HomeStorageTabType.debug.index);
		// Every Home with a known kind that is not already a HomeDecoModel in items is added with
		// 1 stored and 0 placed.
		for (Home home : HomeHolder.INSTANCE.findAll()) {
			if (HomeDecoModel.HomeDecoType.valueOf(home) == null) {
				continue;
			}
			boolean in = true;
			for (HomeStorageDecoModel item : items) {
				// The instanceof check keeps Home and HomeBg ids apart, since both sets of ids are
				// compared in the same list.
				if (item instanceof HomeDecoModel && home.id == item.getId()) {
					in = false;
					break;
				}
			}
			if (in) {
				tabModel.items.add(new HomeDecoModel(scene, rootStage, 1, 0, home));
			}
		}


		// Backgrounds follow the same rule, checked against HomeBgDecoModel items only.
		for (HomeBg bg : HomeBgHolder.INSTANCE.findAll()) {
			if (HomeBgDecoModel.HomeBgDecoType.valueOf(bg) == null) {
				continue;
			}
			boolean in = true;
			for (HomeStorageDecoModel item : items) {
				if (item instanceof HomeBgDecoModel && bg.id == item.getId()) {
					in = false;
					break;
				}
			}
			if (in) {
				tabModel.items.add(new HomeBgDecoModel(scene, rootStage, 1, 0, bg));
			}
		}

		// The real shown items are appended too, so the debug tab also lists owned decorations.
		for (HomeStorageDecoModel item : items) {
			if (!item.isShow()) {
				continue;
			}
			//タブを取得
			if (item.getTabType() == null) {
				continue;
			}
			tabModel.items.add(item);
		}
	}

}
