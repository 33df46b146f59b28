/*
 * Manages saved decoration layouts for the Nyoro island: it fetches the server's layout list and
 * thumbnails, builds save data from the live tile grid, and posts save, rename and delete
 * requests. Fetched layouts live in gameData.sessionData.nyoroIslandLayoutDatas, which stays null
 * until a fetch fully succeeds; saves fail and lookups return null before then. Each server
 * callback moves to the game thread through runGameThread before it touches that list or the
 * caller's callback. Thumbnails are read from a local cache first, and only the missing ones are
 * requested. Loading a layout first moves storable decorations into storage, then puts the saved
 * tiles back from storage in a fixed order.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.api.gardenlayout.GardenLayoutDelete;
import com.quatera.moo.api.gardenlayout.GardenLayoutList;
import com.quatera.moo.api.gardenlayout.GardenLayoutRename;
import com.quatera.moo.api.gardenlayout.GardenLayoutSave;
import com.quatera.moo.api.gardenlayout.GardenLayoutThumbnail;
import com.quatera.moo.api.gardenlayout.model.GardenLayout;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutDeleteReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutDeleteRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutListReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutListRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutRenameReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutRenameRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutSaveReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutSaveRes;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutThumbnailReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutThumbnailRes;
import com.quatera.moo.api.gardenlayout.model.GardenThumbnail;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroIslandLayer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DataFormatException;

public class NyoroIslandLayoutSaveDataManager implements LayoutSaveDataManager<NyoroIslandLayoutSaveDataManager.NyoroIslandLayoutSaveData> {
	/**
	 * One saved layout slot. frameId identifies the slot, savedTiles holds tile copies with
	 * item_id, set_time and deco cleared, and etc1BytePixmap holds the thumbnail bytes exactly as
	 * they are sent to and received from the server.
	 */
	public static class NyoroIslandLayoutSaveData implements LayoutSaveData {

		public final int frameId;
		public String layoutName;
		public final Set<TileData> savedTiles;
		/**
		 * Null until a thumbnail is converted; saveCurrentLayout refuses to send data whose bytes
		 * are still null after conversion.
		 */
		public byte[] etc1BytePixmap;

		/**
		 * Starts an empty slot with no name or thumbnail; createCurrentLayoutSaveData fills in the
		 * tiles, bytes and name afterward.
		 */
		public NyoroIslandLayoutSaveData(int frameId) {
			this(frameId, null, new HashSet<>(), null);
		}

		/**
		 * Built from server data: layout.layout is decoded into tiles and thumb.thumbnail is used
		 * as the bytes; decode errors propagate to initLayoutSavedatas.
		 */
		public NyoroIslandLayoutSaveData(GardenLayout layout, GardenThumbnail thumb) throws IOException, DataFormatException {
			this(layout.frameId, layout.name, LayoutSaveUtil.decodeTileData(layout.layout), thumb.thumbnail);
		}

		private NyoroIslandLayoutSaveData(int frameId, String layoutName,
										  Set<TileData> savedTiles, byte[] etc1BytePixmap) {
			this.frameId = frameId;
			this.layoutName = layoutName;
			this.savedTiles = savedTiles;
			this.etc1BytePixmap = etc1BytePixmap;
		}

		public String getLayoutName() {
			return layoutName;
		}

		public int getFrameId() {
			return frameId;
		}
	}

	/**
	 * Frame ids run from 100000 to 100005 inclusive, which gives six slots; getAllFrameIds,
	 * getUnlockedFrameIds and unlockFrame all use this range.
	 */
	public static int getMinFrameId() {
		return 100000;
	}

	public static int getMaxFrameId() {
		return 100005;
	}

	/**
	 * Single shared instance; the private constructor below prevents any other.
	 */
	public static final NyoroIslandLayoutSaveDataManager INSTANCE = new NyoroIslandLayoutSaveDataManager();

	private NyoroIslandLayoutSaveDataManager() {
	}

	@Override
	public void fetchLayoutSaveDatas(final RootStage rootStage, Callback<Void> callback) {
		final Callback<Void> _callback = callback;
		if (hasAlreadyFetchedLayoutSaveDatas(rootStage.gameData)) {
			_callback.onSuccess(null);
			return;
		}

		final GardenLayoutListReq req = new GardenLayoutListReq();
		req.code = rootStage.gameData.coreData.code;
		GardenLayoutList listRequest = new GardenLayoutList("https://api.game-server.example/c/garden_layout/list", req, rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(final GardenLayoutListRes res) {
				super.onSuccess(res);
				final GardenLayout[] layouts = res.layouts;
				// Frame ids keep the server's order, so the thumbnail array comes back
				// index-aligned with the layouts.
				fetchThumbImage(rootStage, extractFrameIds(layouts), new Callback<GardenThumbnail[]>() {
					@Override
					public void onSuccess(final GardenThumbnail[] thumbImages) {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								try {
									// When decoding fails, initLayoutSavedatas has already reset
									// the list to null, so a later fetch starts over instead of
									// using a partial list.
									initLayoutSavedatas(rootStage.gameData, layouts, thumbImages);
								} catch (IOException | DataFormatException e1) {
									_callback.onFailure();
									return;
								}
								_callback.onSuccess(null);
							}
						});
					}

					@Override
					public void onFailure() {
						// A thumbnail failure takes the same path as a list failure, so the caller
						// sees a single onFailure on the game thread.
						onFailedToFetchLayoutSaveData();
					}
				});

			}

			private int[] extractFrameIds(GardenLayout[] layouts) {
				int[] frameIds = new int[layouts.length];
				for (int i = 0; i < layouts.length; i++) {
					frameIds[i] = layouts[i].frameId;
				}
				return frameIds;
			}

			@Override
			public void onFailure(int statusCode, byte[] errorBody) {
				super.onFailure(statusCode, errorBody);
				onFailedToFetchLayoutSaveData();
			}

			private void onFailedToFetchLayoutSaveData() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						_callback.onFailure();
					}
				});
			}
		};
		rootStage.connectionManager.post(listRequest);
	}

	@Override
	public boolean hasAlreadyFetchedLayoutSaveDatas(GameData gameData) {
		// Null marks "not fetched yet"; an empty Array means the fetch succeeded and the server
		// had no layouts.
		return gameData.sessionData.nyoroIslandLayoutDatas != null;
	}

	@Override
	public Pixmap createPixmap(NyoroIslandLayoutSaveData saveData) {
		return LayoutSaveUtil.createPixmap(saveData.etc1BytePixmap);
	}

	/**
	 * Fills an array aligned with frameIds from the cache, then requests only the missing ids and
	 * merges the response into the empty slots. For example, with frameIds [100000, 100001,
	 * 100002] and only 100001 cached, it requests [100000, 100002]. When nothing is missing,
	 * including when frameIds is empty, it calls back at once without a request and without
	 * switching threads.
	 */
	static void fetchThumbImage(final RootStage rootStage, final int[] frameIds, final LayoutSaveDataManager.Callback<GardenThumbnail[]> callback) {
		final GardenThumbnail[] thumbImages = getThumbImageFromCache(rootStage, frameIds);
		int[] uncachedImageFrameIds = getUncachedImageFrameIds(thumbImages, frameIds);
		if(uncachedImageFrameIds.length == 0) {
			Logger.debug("All layout thumbImages were cached!");
			callback.onSuccess(thumbImages);
			return;
		}
		Logger.debug("FrameIds whose thumbImage is uncached are " + Arrays.toString(uncachedImageFrameIds) + ". Start to Request thumbImages of these");

		GardenLayoutThumbnailReq thumbReq = new GardenLayoutThumbnailReq();
		thumbReq.code = rootStage.gameData.coreData.code;
		thumbReq.frameIds = uncachedImageFrameIds;
		GardenLayoutThumbnail thumbRequest = new GardenLayoutThumbnail("https://api.game-server.example/c/garden_layout/thumbnail", thumbReq, rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(final GardenLayoutThumbnailRes res) {
				super.onSuccess(res);
				rootStage.environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						// Every returned thumbnail is cached before the merge, so the next fetch
						// finds it locally.
						cacheFetchedThumbImages(res.thumbnails);
						// Only slots left null by the cache lookup are filled; ids the server did
						// not return stay null, and initLayoutSavedatas then leaves out the
						// layouts for those ids.
						for (int i = 0; i < frameIds.length; i++) {
							if (thumbImages[i] == null) {
								thumbImages[i] = searchByFrameId(res.thumbnails, frameIds[i]);
							}
						}
						callback.onSuccess(thumbImages);
					}

						/*
						Server side may not return all requested thumbImages.
						 */
					private GardenThumbnail searchByFrameId(GardenThumbnail[] thumb, int frameId) {
						for (GardenThumbnail thumbnail : res.thumbnails) {
							if (thumbnail.frameId == frameId) {
								return thumbnail;
							}
						}
						Logger.debug("Could not find get the thumbnail image of frameId" + frameId);
						return null;
					}

					// Each thumbnail is stored under its per-frame cache name, which is the same
					// key getThumbImageFromCache reads.
					private void cacheFetchedThumbImages(GardenThumbnail[] thumbnails) {
						for (GardenThumbnail thumbnail : thumbnails) {
							LayoutSaveUtil.cacheLayoutThumb(rootStage.environment, thumbnail.thumbnail, getCacheFileName(thumbnail.frameId));
						}
					}
				});

			}

			@Override
			public void onFailure(int statusCode, byte[] errorBody) {
				super.onFailure(statusCode, errorBody);
				rootStage.environment.runGameThread(new Runnable() {

					@Override
					public void run() {
						callback.onFailure();

					}
				});
			}
		};
		rootStage.connectionManager.post(thumbRequest);
	}

	/**
	 * Returns the cached thumbnails in the same order as frameIds; entries without a cached image are null.
	 */
	private static GardenThumbnail[] getThumbImageFromCache(RootStage rootStage, final int[] frameIds) {
		// Slots with no cached bytes stay null, and getUncachedImageFrameIds treats those as the
		// ids to request.
		GardenThumbnail[] thumbnails = new GardenThumbnail[frameIds.length];

		for (int i = 0; i < frameIds.length; i++) {
			byte[] cachedImage = LayoutSaveUtil.getLayoutThumbFromCache(rootStage.environment, getCacheFileName(frameIds[i]));
			if (cachedImage == null) {
				continue;
			}

			GardenThumbnail thumb = new GardenThumbnail();
			thumb.code = rootStage.gameData.coreData.code;
			thumb.frameId = frameIds[i];
			thumb.thumbnail = cachedImage;
			thumbnails[i] = thumb;
		}
		return thumbnails;
	}

	/**
	 * Returns the ids whose slot is null, in frameIds order; the result is empty when every slot
	 * was cached.
	 */
	private static int[] getUncachedImageFrameIds(GardenThumbnail[] thumbnails, final int[] frameIds) {
		IntArray uncachedImageFrameIds = new IntArray();
		for (int i = 0; i < frameIds.length; i++) {
			if (thumbnails[i] == null) {
				uncachedImageFrameIds.add(frameIds[i]);
			}
		}
		return uncachedImageFrameIds.toArray();
	}

	/**
	 * One cache entry per slot; for example, frame 100003 maps to "nyoroIslandThumbImage100003".
	 * Fetch, save and delete all use this key, which keeps the cache in step with the slots.
	 */
	static String getCacheFileName(int frameId) {
		return "nyoroIslandThumbImage" + frameId;
	}

	/**
	 * Replaces the session list with a new one, then pairs each layout with every non-null
	 * thumbnail that has the same frame id. A layout with no thumbnail is left out, and a frame id
	 * with two thumbnails would add that layout twice. On a decode error the list is reset to null
	 * before the exception is rethrown, so hasAlreadyFetchedLayoutSaveDatas reports false again.
	 */
	static void initLayoutSavedatas(GameData gameData,
													final GardenLayout[] layouts, final GardenThumbnail[] thumbnails) throws IOException, DataFormatException {
		gameData.sessionData.nyoroIslandLayoutDatas = new Array<>();

		for (final GardenLayout layout : layouts) {
			for (GardenThumbnail thumbnail : thumbnails) {
				if (thumbnail == null || layout.frameId != thumbnail.frameId) continue;

				NyoroIslandLayoutSaveData layoutSaveData;
				try {
					layoutSaveData = new NyoroIslandLayoutSaveData(layout, thumbnail);
				} catch (final IOException | DataFormatException e) {
					Logger.debug("tiledata parse error", e);
					gameData.sessionData.nyoroIslandLayoutDatas = null;
					throw e;
				}

				gameData.sessionData.nyoroIslandLayoutDatas.add(layoutSaveData);
			}
		}
	}

	@Override
	public void saveCurrentLayout(final RootStage rootStage, final int frameId, String layoutName, Pixmap pixmap, final Callback<NyoroIslandLayoutSaveData> callback) {
		if (!hasAlreadyFetchedLayoutSaveDatas(rootStage.gameData)) {
			callback.onFailure();
			return;
		}
		final NyoroIslandLayoutSaveData layoutSaveData = createCurrentLayoutSaveData(rootStage.gameData, frameId, layoutName, pixmap);
		if (layoutSaveData.etc1BytePixmap == null) {
			callback.onFailure();
			return;
		}

		GardenLayoutSaveReq req = new GardenLayoutSaveReq();
		req.code = rootStage.gameData.coreData.code;
		req.frameId = layoutSaveData.frameId;
		req.name = layoutSaveData.layoutName;
		// landType and squareDeco are always sent as 0 from this manager.
		req.landType = 0;
		req.squareDeco = 0;
		try {
			req.layout = LayoutSaveUtil.encodeTileData(layoutSaveData.savedTiles);
		} catch (IOException e) {
			Logger.debug("tiledata parse error:", e);
			callback.onFailure();
			return;
		}
		req.thumbnail = layoutSaveData.etc1BytePixmap;
		GardenLayoutSave saveRequest = new GardenLayoutSave("https://api.game-server.example/c/garden_layout/save", req, rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(final GardenLayoutSaveRes res) {
				super.onSuccess(res);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// Looks up any entry that already uses this frame id and removes that
						// exact object (identity match). This keeps the list at one entry per
						// frame id after each save.
						NyoroIslandLayoutSaveData oldLayoutSaveData = getLayoutSaveData(rootStage.gameData, layoutSaveData.frameId);
						if (oldLayoutSaveData != null) {
							rootStage.gameData.sessionData.nyoroIslandLayoutDatas.removeValue(oldLayoutSaveData, true);
						}
						rootStage.gameData.sessionData.nyoroIslandLayoutDatas.add(layoutSaveData);
						// Caching the new thumbnail here means a later fetch reads it locally
						// instead of requesting it.
						LayoutSaveUtil.cacheLayoutThumb(rootStage.environment, layoutSaveData.etc1BytePixmap, getCacheFileName(layoutSaveData.frameId));
						callback.onSuccess(layoutSaveData);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] errorBody) {
				super.onFailure(statusCode, errorBody);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure();
					}
				});
			}
		};
		rootStage.connectionManager.post(saveRequest);
	}

	/**
	 * Copies only the save-target tiles from the live grid. Each copy has item_id, set_time and
	 * deco cleared, so the stored layout records placement only and the live tiles are not
	 * modified. savedTiles is a HashSet, so copies that TileData's equality treats as equal are
	 * stored once.
	 */
	static NyoroIslandLayoutSaveData createCurrentLayoutSaveData(final GameData gameData, int targetFrameId, String targetLayoutName, Pixmap pixmap) {
		//実際に画面上で使われているNyoroIslandTileDatas配列に対して、レイアウトセーブの対象になる配置物のみを追加する
		NyoroIslandLayoutSaveData saveData = new NyoroIslandLayoutSaveData(targetFrameId);
		for (TileData[] tds : gameData.nyoroIslandTiles) {
			for (TileData td : tds) {
				if (!isSaveTargetTile(gameData, td)) {
					continue;
				}
				TileData clone = new TileData(td);
				clone.item_id = 0;
				clone.set_time = 0;
				clone.deco = null;
				saveData.savedTiles.add(clone);
			}
		}
		saveData.etc1BytePixmap = LayoutSaveUtil.toFormatedEtc1ByteArray(pixmap);
		saveData.layoutName = targetLayoutName;
		return saveData;
	}

	/**
	 * A tile is saved when it is a deco tile and its shop entry's effect is not 5.
	 */
	private static boolean isSaveTargetTile(GameData gameData, TileData td) {
		if (!isDecoTile(td)) {
			return false;
		}

		Shop shop = ShopHolder.INSTANCE.findById(td.id);
		return shop.effect != 5;
	}

	/**
	 * Null grid cells, tiles with a nonzero blocker, and ids with no shop entry are all rejected
	 * here. The later shop lookups in the callers depend on this check having passed.
	 */
	private static boolean isDecoTile(TileData td) {
		if (td != null && td.blocker == 0) {
			Shop shop = ShopHolder.INSTANCE.findById(td.id);
			return shop != null;
		} else {
			return false;
		}
	}

	@Override
	public boolean loadLayoutSaveData(RootStage rootStage, FarmScene farmScene, NyoroIslandLayoutSaveData layoutSaveData) {
		if (!rootStage.gameData.sessionData.nyoroIslandLayoutDatas.contains(layoutSaveData, true)) {
			throw new IllegalArgumentException("保存されていないレイアウトデータは読み込まない");
		}
		storeAllStorableDecos(rootStage.gameData);
		boolean succeededToLoadAllLayoutData = putLayoutDataDecos(rootStage, farmScene.nyoroIslandScene.nyoroIslandLayer, layoutSaveData);
		farmScene.nyoroIslandScene.nyoroIslandLayer.refresh();
		return succeededToLoadAllLayoutData;
	}

	/**
	 * For each storable deco on the island, this adds one to storage and then removes the tile
	 * from the grid, so the item count is kept when the tile disappears.
	 */
	static void storeAllStorableDecos(GameData gameData) {
		for (TileData[] tds : gameData.nyoroIslandTiles) {
			for (TileData td : tds) {
				if (!isStorableDecoTileData(gameData, td)) {
					continue;
				}

				UserDataManager.addStorage(gameData, td.id, 1);
				TileUtil.removeTile(gameData.nyoroIslandTiles, td);
				Shop shop = ShopHolder.INSTANCE.findById(td.id);
				Logger.debug("強制的に収納へ移動:" + shop.name_ja + ":" + td.x + "," + td.y);
			}
		}
	}

	/**
	 * Deco tiles whose shop effect is 5, 11 or 12 are not storable: they stay on the island when a
	 * layout loads, and they are skipped when the saved tiles are placed.
	 */
	private static boolean isStorableDecoTileData(GameData gameData, TileData td) {
		if (!isDecoTile(td)) {
			return false;
		}

		Shop shop = ShopHolder.INSTANCE.findById(td.id);
		if (shop.effect == 5
				|| shop.effect == 11 || shop.effect == 12) {
			return false;
		}

		return true;
	}

	private static boolean putLayoutDataDecos(RootStage rootStage, NyoroIslandLayer nyoroIslandLayer, NyoroIslandLayoutSaveData layoutSaveData) {
		// The set is copied into an Array so it can be sorted; iteration order over a HashSet is
		// unspecified.
		Array<TileData> savedTilesDatas = Array.with(layoutSaveData.savedTiles.toArray(new TileData[0]));

		//xの小さい順、同じxならyの大きい順に並べてから配置する
		savedTilesDatas.sort(new Comparator<TileData>() {

			@Override
			public int compare(TileData a, TileData b) {
				if (a.x < b.x)
					return -1;
				else if (a.x > b.x)
					return 1;
				else {
					if (a.y > b.y) {
						return -1;
					} else if (a.y < b.y) {
						return 1;
					} else {
						return 0;
					}
				}
			}
		});
		boolean succeededToLoadAllShopData = true;
		for (TileData savedTile : savedTilesDatas) {
			// Saved tiles that are not storable now are skipped, because storeAllStorableDecos
			// never cleared tiles of that kind.
			if (!isStorableDecoTileData(rootStage.gameData, savedTile)) {
				continue;
			}

			// A tile with no stock marks the load as partial, but the remaining tiles are still
			// placed.
			if (UserDataManager.getStorage(rootStage.gameData, savedTile.id) < 1) {
				succeededToLoadAllShopData = false;
				continue;
			}
			Logger.debug("put " + savedTile.x + "," + savedTile.y);
			// A copy is placed so the saved set stays unchanged for later loads; storage drops by
			// one for each placed tile.
			TileUtil.putTile(rootStage, rootStage.gameData.nyoroIslandTiles, nyoroIslandLayer, new TileData(savedTile));
			UserDataManager.addStorage(rootStage.gameData, savedTile.id, -1);
		}
		return succeededToLoadAllShopData;
	}

	@Override
	public IntArray getUnlockedFrameIds(GameData gameData) {
		IntArray unlockedFrameIds = new IntArray();
		for (int i = getMinFrameId(); i <= getMaxFrameId(); i++) {
			unlockedFrameIds.add(i);
		}
		unlockedFrameIds.sort();
		return unlockedFrameIds;
	}

	@Override
	public int getUnlockDiaCost() {
		return SettingHolder.INSTANCE.getSetting().decolayout_add_storage_ruby;
	}

	@Override
	public void unlockFrame(GameData gameData, int frameId) {
		if(frameId < getMinFrameId() || frameId > getMaxFrameId()) {
			return;
		}

		UserDataManager.addRuby(gameData, -getUnlockDiaCost(), new ApiCause(ApiCause.CauseType.SAVE_LAYOUT, ""));
		gameData.userData.layout_save_data.unlocked_frame_ids.add(frameId);
	}

	@Override
	public IntArray getAllFrameIds(GameData gameData) {
		IntArray allIds = new IntArray();
		for(int i = getMinFrameId(); i <= getMaxFrameId(); i++) {
			allIds.add(i);
		}
		return allIds;
	}

	@Override
	public NyoroIslandLayoutSaveData getLayoutSaveData(GameData gameData, int frameId) {
		if(!hasAlreadyFetchedLayoutSaveDatas(gameData)) {
			return null;
		}

		for(NyoroIslandLayoutSaveData layoutSaveData : gameData.sessionData.nyoroIslandLayoutDatas) {
			if(layoutSaveData.getFrameId() == frameId) {
				return layoutSaveData;
			}
		}
		return null;
	}

	@Override
	public void renameLayoutSaveData(final RootStage rootStage, final int frameId, final String newLayoutName, final Callback<Void> callback) {
		final NyoroIslandLayoutSaveData layoutSaveData = getLayoutSaveData(rootStage.gameData, frameId);
		if(layoutSaveData == null) {
			throw new IllegalArgumentException("保存されていないレイアウトデータの名前は変更しない");
		}

		GardenLayoutRenameReq req = new GardenLayoutRenameReq();
		req.code = rootStage.gameData.coreData.code;
		req.frameId = frameId;
		req.name = newLayoutName;
		GardenLayoutRename renameRequest = new GardenLayoutRename("https://api.game-server.example/c/garden_layout/rename", req, rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(GardenLayoutRenameRes res) {
				super.onSuccess(res);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						layoutSaveData.layoutName = newLayoutName;
						callback.onSuccess(null);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] errorBody) {
				super.onFailure(statusCode, errorBody);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure();
					}
				});
			}
		};
		rootStage.connectionManager.post(renameRequest);
	}

	@Override
	public void deleteLayoutSaveData(final RootStage rootStage, final NyoroIslandLayoutSaveData layoutSaveData, final Callback<Void> callback) {
		if(!rootStage.gameData.sessionData.nyoroIslandLayoutDatas.contains(layoutSaveData, true)) {
			throw new IllegalArgumentException("保存されていないレイアウトデータは消さない");
		}

		GardenLayoutDeleteReq req = new GardenLayoutDeleteReq();
		req.code = rootStage.gameData.coreData.code;
		req.frameId = layoutSaveData.frameId;
		GardenLayoutDelete deleteRequest = new GardenLayoutDelete("https://api.game-server.example/c/garden_layout/delete", req, rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(GardenLayoutDeleteRes res) {
				super.onSuccess(res);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.sessionData.nyoroIslandLayoutDatas.removeValue(layoutSaveData, true);
						LayoutSaveUtil.deleteCachedLayoutThumb(rootStage.environment, NyoroIslandLayoutSaveDataManager.getCacheFileName(layoutSaveData.frameId));
						callback.onSuccess(null);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, byte[] errorBody) {
				super.onFailure(statusCode, errorBody);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure();
					}
				});
			}
		};
		rootStage.connectionManager.post(deleteRequest);
	}

	@Override
	public boolean existsCropOnHatake(GameData gameData) {
		for (TileData[] tds : gameData.nyoroIslandTiles) {
			for (TileData td : tds) {
				if (td != null && td.id == UserDataManager.HATAKE_ID && td.item_id != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String getHelpUrl(int currentFrameId, final GameData gameData) {
		if(gameData.sessionData.lang == Lang.JA) {
			return "https://help.game-server.example/notice/ios/release/web_ja/decolayout.html";
		} else {
			return "https://help.game-server.example/notice/ios/release/web_en/decolayout.html";
		}
	}

}
