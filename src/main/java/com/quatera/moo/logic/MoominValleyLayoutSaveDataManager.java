/*
 * Keeps the player's saved garden layouts in session data and syncs them with the server: it
 * fetches the list and thumbnails, saves the current tiles, renames, deletes, and loads a saved
 * layout back onto the farm. Each network call posts a request object through the connection
 * manager. Results are handed to the game thread with runGameThread before session data is touched
 * or the caller's callback runs. The list in sessionData.moominValleylayoutDatas doubles as the
 * fetched flag: it is null until fetchLayoutSaveDatas succeeds, and saving and lookup depend on
 * it. Thumbnails come from a local cache keyed by frame id, and only missing ones are requested;
 * frame ids run from 0 to getMaxFrameId.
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
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.FarmLayer;
import com.quatera.moo.scene.farm.farmlayer.SquareDecoLayer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DataFormatException;

public class MoominValleyLayoutSaveDataManager implements LayoutSaveDataManager<MoominValleyLayoutSaveDataManager.MoominValleyLayoutSaveData> {

    /**
     * One saved layout: the frame slot it occupies, land type, square deco, display name, the deco
     * tiles to restore and the thumbnail bytes. layoutName and etc1BytePixmap stay mutable because
     * rename and createCurrentLayoutSaveData fill them in after construction.
     */
    public static class MoominValleyLayoutSaveData implements LayoutSaveDataManager.LayoutSaveData {
        public final int frameId;
        public final ChangeLandManager.LandType landType;
        public final int squareDecoId;
        public String layoutName;
        public final Set<TileData> savedTiles;
        public byte[] etc1BytePixmap;

        /**
         * Starts an empty layout for capturing the current farm; name and thumbnail are null and
         * the tile set is empty until createCurrentLayoutSaveData fills them.
         */
        public MoominValleyLayoutSaveData(final int frameId, final int landTypeNumber, final int squareDecoId) {
            this(frameId, landTypeNumber, squareDecoId, null, new HashSet<>(), null);
        }

        /**
         * Builds a layout from server data by decoding the layout bytes into tiles; a decoding
         * failure surfaces as IOException or DataFormatException, which initLayoutSavedatas turns
         * into a failure of the whole fetch.
         */
        public MoominValleyLayoutSaveData(GardenLayout gardenLayout, GardenThumbnail gardenThumbnail) throws IOException, DataFormatException {
            this(gardenLayout.frameId, gardenLayout.landType, gardenLayout.squareDeco, gardenLayout.name, LayoutSaveUtil.decodeTileData(gardenLayout.layout), gardenThumbnail.thumbnail);
        }

        private MoominValleyLayoutSaveData(final int frameId, final int landTypeNumber, final int squareDecoId,
                                           final String layoutName, final Set<TileData> savedTiles, final byte[] etc1BytePixmap) {
            this.frameId = frameId;
            // The land type is stored as an enum resolved from its number, and saveCurrentLayout
            // sends it back as landTypeNumber.
            this.landType = ChangeLandManager.LandType.valueOf(landTypeNumber);
            this.squareDecoId = squareDecoId;
            this.layoutName = layoutName;
            this.savedTiles = savedTiles;
            this.etc1BytePixmap = etc1BytePixmap;
        }

        @Override
        public String getLayoutName() {
            return layoutName;
        }

        @Override
        public int getFrameId() {
            return frameId;
        }
    }

    /**
     * Single shared instance; the constructor is private so all callers go through INSTANCE.
     */
    public static final MoominValleyLayoutSaveDataManager INSTANCE = new MoominValleyLayoutSaveDataManager();

    private MoominValleyLayoutSaveDataManager() {

    }

    /**
     * Total number of frame slots, default ones plus the most that can be added; with a default of
     * 3 and an add maximum of 5 there are 8 slots.
     */
    public static int getAllFrameCount() {
        final Setting setting = SettingHolder.INSTANCE.getSetting();
        return setting.decolayout_storage_default + setting.decolayout_add_storage_max;
    }

    /**
     * Frame ids are zero-based, so 8 slots give ids 0 through 7, and the loops below iterate up to
     * and including this value.
     */
    public static int getMaxFrameId() {
        return getAllFrameCount() - 1;
    }

    @Override
    public void fetchLayoutSaveDatas(final RootStage rootStage, final Callback<Void> callback) {
        // Once the list exists the fetch is skipped, so repeated calls cost no network traffic;
        // after a parse failure the list is null again and the next call retries.
        if (hasAlreadyFetchedLayoutSaveDatas(rootStage.gameData)) {
            callback.onSuccess(null);
            return;
        }
        final GardenLayoutListReq req = new GardenLayoutListReq();
        req.code = rootStage.gameData.coreData.code;
        final GardenLayoutList gardenLayoutList = new GardenLayoutList("https://api.example/c/garden_layout/list", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GardenLayoutListRes response) {
                super.onSuccess(response);
                final GardenLayout[] layouts = response.layouts;

                // Thumbnails are requested only for frame ids the server reported, in the same
                // order, so thumbnails line up with layouts by index before initLayoutSavedatas
                // matches them by frame id.
                fetchThumbImage(rootStage, extractFrameIds(layouts), new LayoutSaveDataManager.Callback<GardenThumbnail[]>() {
                    @Override
                    public void onSuccess(final GardenThumbnail[] result) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                final GardenThumbnail[] thumbImages = result;
                                // A parse failure in any layout reports failure to the caller
                                // instead of success, and initLayoutSavedatas has already reset
                                // the list to null.
                                try {
                                    initLayoutSavedatas(rootStage.gameData, layouts, thumbImages);
                                } catch (IOException | DataFormatException e) {
                                    callback.onFailure();
                                    return;
                                }
                                callback.onSuccess(null);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        onFailedToFetchLayoutSaveData();
                    }
                });
            }

            // Copies each layout's frameId in order; an empty layout array gives an empty id
            // array, which fetchThumbImage treats as fully cached.
            private int[] extractFrameIds(final GardenLayout[] layouts) {
                final int[] frameIds = new int[layouts.length];
                for (int i = 0; i < layouts.length; ++i) {
                    final GardenLayout layout = layouts[i];
                    frameIds[i] = layout.frameId;
                }
                return frameIds;
            }

            @Override
            public void onFailure(final int statusCode, final byte[] body) {
                super.onFailure(statusCode, body);
                onFailedToFetchLayoutSaveData();
            }

            // Used by both the list failure and the thumbnail failure so the caller's onFailure
            // always runs on the game thread.
            void onFailedToFetchLayoutSaveData() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        };
        rootStage.connectionManager.post(gardenLayoutList);
    }

    @Override
    public boolean hasAlreadyFetchedLayoutSaveDatas(GameData gameData) {
        return gameData.sessionData.moominValleylayoutDatas != null;
    }

    /**
     * Returns thumbnails in the same order as frameIds, with null where none could be found. If
     * everything is cached the callback runs right away on the calling thread; otherwise it runs
     * on the game thread after the server responds.
     */
    static void fetchThumbImage(final RootStage rootStage, final int[] frameIds,
                                final LayoutSaveDataManager.Callback<GardenThumbnail[]> callback) {
        // Example: frameIds [0, 2, 5] with only 2 cached gives [null, t2, null], and the next line
        // yields [0, 5] to request.
        final GardenThumbnail[] thumbImages = getThumbImageFromCache(rootStage, frameIds);

        // 未キャッシュものだけリクエストする
        final int[] uncachedImageFrameIds = getUncachedImageFrameIds(thumbImages, frameIds);
        if (uncachedImageFrameIds.length == 0) {
            Logger.debug("All layout thumbImages were cached!");
            callback.onSuccess(thumbImages);
            return;
        }

        Logger.debug("FrameIds whose thumbImage is uncached are " + Arrays.toString(uncachedImageFrameIds) + ". Start to Request thumbImages of these");

        final GardenLayoutThumbnailReq req = new GardenLayoutThumbnailReq();
        req.code = rootStage.gameData.coreData.code;
        req.frameIds = uncachedImageFrameIds;
        final GardenLayoutThumbnail thumbnailRequest = new GardenLayoutThumbnail("https://api.example/c/garden_layout/thumbnail", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GardenLayoutThumbnailRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every returned thumbnail is written to the cache before matching, so
                        // later fetches find it locally even if it matches no slot.
                        cacheFetchedThumbImages(response.thumbnails);

                        // Only the null slots are filled from the response, so cached images keep
                        // priority; a frame id the server did not return stays null.
                        for (int i = 0; i < frameIds.length; i++) {
                            // 取得済みのものは上書きしない
                            if (thumbImages[i] == null) {
                                thumbImages[i] = searchByFrameId(response.thumbnails, frameIds[i]);
                            }
                        }
                        callback.onSuccess(thumbImages);
                    }

                    private void cacheFetchedThumbImages(GardenThumbnail[] thumbnails) {
                        for (GardenThumbnail thumbnail : thumbnails) {
                            LayoutSaveUtil.cacheLayoutThumb(rootStage.environment, thumbnail.thumbnail, getCacheFileName(thumbnail.frameId));
                        }
                    }

                    // Linear scan by frame id; a miss is logged and returns null rather than
                    // throwing, and initLayoutSavedatas later skips the layout with no thumbnail.
                    private GardenThumbnail searchByFrameId(final GardenThumbnail[] thumbnails, final int frameId) {
                        for (final GardenThumbnail thumbnail : response.thumbnails) {
                            if (thumbnail.frameId == frameId) {
                                return thumbnail;
                            }
                        }
                        // キーとなるframeIdが無効な場合は例外ではなくログだけ残して 逃げる
                        Logger.debug("Could not find get the thumbnail image of frameId" + frameId);
                        return null;
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode, final byte[] body) {
                super.onFailure(statusCode, body);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        };
        rootStage.connectionManager.post(thumbnailRequest);
    }

    @SuppressWarnings("Convert2streamapi")
    private static GardenThumbnail[] getThumbImageFromCache(final RootStage rootStage, final int[] frameIds) {
        final GardenThumbnail[] thumbnails = new GardenThumbnail[frameIds.length];

        for (int i = 0; i < frameIds.length; i++) {
            // キャッシュがある時はキャッシュ済み画像を利用する
            final byte[] layoutThumbFromCache = LayoutSaveUtil.getLayoutThumbFromCache(rootStage.environment, getCacheFileName(frameIds[i]));
            if (layoutThumbFromCache != null) {
                final GardenThumbnail thumbnail = new GardenThumbnail();
                thumbnail.code = rootStage.gameData.coreData.code;
                thumbnail.frameId = frameIds[i];
                thumbnail.thumbnail = layoutThumbFromCache;
                thumbnails[i] = thumbnail;
            }
        }
        return thumbnails;
    }

    /**
     * キャッシュ済み以外のframeIdsを返す
     */
    private static int[] getUncachedImageFrameIds(final GardenThumbnail[] cachedThumbnails, final int[] frameIds) {
        final IntArray uncacheds = new IntArray();
        for (int i = 0; i < frameIds.length; i++) {
            if (cachedThumbnails[i] == null) {
                uncacheds.add(frameIds[i]);
            }
        }
        return uncacheds.toArray();
    }

    /**
     * Cache key per frame; frame 3 maps to "moovalleyThumbImage3". Save, fetch and delete all use
     * this name, so they stay in step.
     */
    static String getCacheFileName(final int frameId) {
        return "moovalleyThumbImage" + frameId;
    }

    /**
     * Replaces the session list with a fresh one before the loop, so even an empty server response
     * marks the data as fetched. A layout is added only when a non-null thumbnail with the same
     * frame id exists, so layouts without a thumbnail are dropped.
     */
    static void initLayoutSavedatas(final GameData gameData, final GardenLayout[] layouts, final GardenThumbnail[] thumbnails) throws IOException, DataFormatException {
        gameData.sessionData.moominValleylayoutDatas = new Array<>();
        for (final GardenLayout layout : layouts) {
            for (final GardenThumbnail thumbnail : thumbnails) {
                if (thumbnail != null && layout.frameId == thumbnail.frameId) {
                    final MoominValleyLayoutSaveData layoutSaveData;
                    try {
                        layoutSaveData = new MoominValleyLayoutSaveData(layout, thumbnail);
                    } catch (IOException | DataFormatException e) {
                        Logger.debug("tiledata parse error", e);
                        // 一つでも読み込みに失敗したら全体を読み込み失敗にする
                        gameData.sessionData.moominValleylayoutDatas = null;
                        throw e;
                    }
                    gameData.sessionData.moominValleylayoutDatas.add(layoutSaveData);
                }
            }
        }
    }

    /**
     * Captures the current farm into a layout for the given frame and uploads it. The local list
     * and the thumbnail cache change only after the server accepts it, so a failed save leaves the
     * old entry in place.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void saveCurrentLayout(final RootStage rootStage, final int frameId, final String layoutName, final Pixmap snapShot,
                                  final Callback<MoominValleyLayoutSaveData> callback) {
        // Saving before a fetch would leave the list null when the success handler writes to it,
        // so this fails early.
        if (!hasAlreadyFetchedLayoutSaveDatas(rootStage.gameData)) {
            callback.onFailure();
            return;
        }
        final MoominValleyLayoutSaveData layoutSaveData = createCurrentLayoutSaveData(rootStage.gameData, frameId, layoutName, snapShot);
        // A snapshot that could not be converted to bytes has nothing to send as a thumbnail, so
        // the save is refused before any request.
        if (layoutSaveData.etc1BytePixmap == null) {
            callback.onFailure();
            return;
        }

        final GardenLayoutSaveReq req = new GardenLayoutSaveReq();
        req.code = rootStage.gameData.coreData.code;
        req.frameId = layoutSaveData.frameId;
        req.name = layoutSaveData.layoutName;
        req.landType = layoutSaveData.landType.landTypeNumber;
        req.squareDeco = layoutSaveData.squareDecoId;
        try {
            req.layout = LayoutSaveUtil.encodeTileData(layoutSaveData.savedTiles);
        } catch (final IOException e) {
            Logger.debug("tiledata parse error:", e);
            callback.onFailure();
            return;
        }
        req.thumbnail = layoutSaveData.etc1BytePixmap;
        final GardenLayoutSave gardenLayoutSave = new GardenLayoutSave("https://api.example/c/garden_layout/save", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GardenLayoutSaveRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any existing entry for the same frame is removed by identity before the
                        // new one is appended, keeping at most one entry per frame from this path.
                        rootStage.gameData.sessionData.moominValleylayoutDatas.removeValue(getLayoutSaveData(rootStage.gameData, layoutSaveData.frameId), true);
                        rootStage.gameData.sessionData.moominValleylayoutDatas.add(layoutSaveData);
                        // The new thumbnail overwrites the cache for this frame, so the next fetch
                        // shows the new image without a request.
                        LayoutSaveUtil.cacheLayoutThumb(rootStage.environment, layoutSaveData.etc1BytePixmap, getCacheFileName(layoutSaveData.frameId));

                        callback.onSuccess(layoutSaveData);
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode, final byte[] body) {
                super.onFailure(statusCode, body);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        };
        rootStage.connectionManager.post(gardenLayoutSave);
    }

    /**
     * Copies every save-target tile and clears item_id, set_time and deco on the copy, so only the
     * placement is stored and the live tiles are not changed. The land type comes from
     * coreData.bgcolor and the square deco from the current square expansion.
     */
    static MoominValleyLayoutSaveData createCurrentLayoutSaveData(final GameData gameData, final int frameId, final String layoutName, final Pixmap snapShot) {
        final int squareId = SquareDecoManager.getSquareDeco(gameData, getSquareExpansionId());
        final MoominValleyLayoutSaveData layoutSaveData = new MoominValleyLayoutSaveData(frameId, gameData.coreData.bgcolor, squareId);
        final TileData[][] tiles = gameData.tiles;
        for (final TileData[] tileLine : tiles) {
            for (final TileData tile : tileLine) {
                // Null cells, blocker tiles, ids with no shop entry and shops with effect 5 are
                // left out.
                if (isSaveTargetTile(gameData, tile)) {
                    final TileData saveTile = new TileData(tile);
                    saveTile.item_id = 0;
                    saveTile.set_time = 0;
                    saveTile.deco = null;
                    layoutSaveData.savedTiles.add(saveTile);
                }
            }
        }
        layoutSaveData.etc1BytePixmap = LayoutSaveUtil.toFormatedEtc1ByteArray(snapShot);
        layoutSaveData.layoutName = layoutName;
        return layoutSaveData;
    }

    private static int getSquareExpansionId() {
        return SquareDecoLayer.getSquareExpanstion().id;
    }

    @Override
    public Pixmap createPixmap(final MoominValleyLayoutSaveData layoutSaveData) {
        return LayoutSaveUtil.createPixmap(layoutSaveData.etc1BytePixmap);
    }

    /**
     * A stricter filter than isDecoTile: it also excludes effect 5. gameData is not read.
     */
    private static boolean isSaveTargetTile(final GameData gameData, final TileData tile) {
        if (!isDecoTile(tile)) {
            return false;
        }
        final Shop shop = ShopHolder.INSTANCE.findById(tile.id);
        return shop.effect != 5;
    }

    /**
     * A cell counts as a deco only when it exists, has blocker 0 and its id resolves to a shop
     * entry; the null check must come first because empty grid cells are null.
     */
    private static boolean isDecoTile(final TileData tile) {
        return tile != null && tile.blocker == 0 && ShopHolder.INSTANCE.findById(tile.id) != null;
    }

    @Override
    public boolean loadLayoutSaveData(final RootStage rootStage, final FarmScene farmScene, final MoominValleyLayoutSaveData layoutSaveData) {
        // Identity check, so a copy equal to a stored entry is still rejected.
        if (!rootStage.gameData.sessionData.moominValleylayoutDatas.contains(layoutSaveData, true)) {
            throw new IllegalArgumentException("保存されていないレイアウトデータは読み込まない");
        }
        storeAllStorableDecos(rootStage.gameData);

        // 陸地が異なる場合は変更する
        final ChangeLandManager.LandType currentLandType = ChangeLandManager.getCurrentLandType(rootStage.gameData);
        final ChangeLandManager.LandType newLandType = layoutSaveData.landType;
        // The land is changed only when it differs, which avoids an unneeded rebuild.
        if (currentLandType != newLandType) {
            ChangeLandManager.changeLand(rootStage.gameData, farmScene, newLandType, false);
        }
        boolean isAllDecoPut = putLayoutDataDecos(rootStage, farmScene.farmLayer, layoutSaveData);
        SquareDecoManager.setSquareDeco(rootStage.gameData, getSquareExpansionId(), layoutSaveData.squareDecoId);

        farmScene.farmLayer.refresh();
        farmScene.farmLayer.squareDecoLayer.refresh(rootStage.gameData);
        farmScene.playFarmBgm(rootStage.gameData);
        return isAllDecoPut;
    }

    /**
     * 収納可能なデコをすべて収納へ移動する
     */
    static void storeAllStorableDecos(final GameData gameData) {
        final TileData[][] tiles = gameData.tiles;
        for (final TileData[] tileLine : tiles) {
            for (final TileData tile : tileLine) {
                if (isStorableDecoTileData(gameData, tile)) {
                    UserDataManager.addStorage(gameData, tile.id, 1);
                    TileUtil.removeTile(gameData.tiles, tile);
                    Logger.debug("強制的に収納へ移動:" + ShopHolder.INSTANCE.findById(tile.id).name_ja + ":" + tile.x + "," + tile.y);
                }
            }
        }
    }

    /**
     * Storable means a deco tile whose shop effect is none of 5, 11 or 12. The same test limits
     * which saved tiles putLayoutDataDecos will place.
     */
    private static boolean isStorableDecoTileData(final GameData gameData, final TileData tile) {
        if (!isDecoTile(tile)) {
            return false;
        }
        final Shop shop = ShopHolder.INSTANCE.findById(tile.id);
        return shop.effect != 5
                && shop.effect != 11
                && shop.effect != 12;
    }

    /**
     * Tiles are placed in a fixed order: x ascending, then y descending. For (1,2), (0,5), (1,7)
     * the order is (0,5), (1,7), (1,2).
     */
    private static boolean putLayoutDataDecos(final RootStage rootStage, final FarmLayer farmLayer, final MoominValleyLayoutSaveData layoutSaveData) {
        final Array<TileData> tiles = Array.with(layoutSaveData.savedTiles.toArray(new TileData[0]));
        tiles.sort(new Comparator<TileData>() {
            @Override
            public int compare(final TileData o1, final TileData o2) {
                if (o1.x < o2.x) {
                    return -1;
                }
                if (o1.x > o2.x) {
                    return 1;
                }
                if (o1.y > o2.y) {
                    return -1;
                }
                if (o1.y < o2.y) {
                    return 1;
                }
                return 0;
            }
        });
        boolean isAllDecoPut = true;
        // Each placed tile takes one unit from storage. With two saved tiles of the same id and a
        // stock of 1, the first in sort order is placed, the second is skipped and the result
        // becomes false.
        for (final TileData decoData : tiles) {
            if (!isStorableDecoTileData(rootStage.gameData, decoData)) {
                continue;
            }
            final int storageCount = UserDataManager.getStorage(rootStage.gameData, decoData.id);
            if (storageCount < 1) {
                isAllDecoPut = false;
            } else {
                Logger.debug("put " + decoData.x + "," + decoData.y);
                // A copy is placed, so the saved layout's tiles are never handed to the grid and
                // loading the same layout again starts from unchanged data.
                TileUtil.putTile(rootStage, rootStage.gameData.tiles, farmLayer, new TileData(decoData));
                UserDataManager.addStorage(rootStage.gameData, decoData.id, -1);
            }
        }

        return isAllDecoPut;
    }

    @SuppressWarnings("Convert2streamapi")
    @Override
    public IntArray getUnlockedFrameIds(final GameData gameData) {
        checkDefaultOpenFrame(gameData);
        IntArray unlockedFrameIds = new IntArray();
        for (int i = 0; i <= getMaxFrameId(); i++) {
            if (isUnlockedFrame(gameData, i)) {
                unlockedFrameIds.add(i);
            }
        }
        unlockedFrameIds.sort();
        return unlockedFrameIds;
    }

    private static boolean isUnlockedFrame(final GameData gameData, final int frameId) {
        return gameData.userData.layout_save_data.unlocked_frame_ids.contains(frameId);
    }

    /**
     * Writes to user data: frame ids 0 up to the default count minus 1 are added if missing, so
     * with a default of 3, ids 0, 1 and 2 always end up unlocked.
     */
    private static void checkDefaultOpenFrame(final GameData gameData) {
        final int storage_default_count = SettingHolder.INSTANCE.getSetting().decolayout_storage_default;
        for (int i = 0; i < storage_default_count; i++) {
            if (!gameData.userData.layout_save_data.unlocked_frame_ids.contains(i)) {
                gameData.userData.layout_save_data.unlocked_frame_ids.add(i);
            }
        }
    }

    @Override
    public int getUnlockDiaCost() {
        return SettingHolder.INSTANCE.getSetting().decolayout_add_storage_ruby;
    }

    /**
     * An id outside 0..getMaxFrameId is ignored with no charge; a valid id deducts the ruby cost
     * and records the id without checking whether it was already unlocked.
     */
    @Override
    public void unlockFrame(final GameData gameData, final int frameId) {
        if (frameId >= 0 && frameId <= getMaxFrameId()) {
            UserDataManager.addRuby(gameData, -getUnlockDiaCost(), new ApiCause(ApiCause.CauseType.SAVE_LAYOUT, ""));
            gameData.userData.layout_save_data.unlocked_frame_ids.add(frameId);
        }
    }

    @SuppressWarnings("Convert2streamapi")
    @Override
    public IntArray getAllFrameIds(final GameData gameData) {
        final IntArray allFrameIds = new IntArray();
        for (int i = 0; i <= getMaxFrameId(); i++) {
            allFrameIds.add(i);
        }
        return allFrameIds;
    }

    @Override
    public MoominValleyLayoutSaveData getLayoutSaveData(final GameData gameData, final int frameId) {
        if (!hasAlreadyFetchedLayoutSaveDatas(gameData)) {
            return null;
        }
        for (final MoominValleyLayoutSaveData layoutSaveData : gameData.sessionData.moominValleylayoutDatas) {
            if (layoutSaveData.frameId == frameId) {
                return layoutSaveData;
            }
        }
        return null;
    }

    @Override
    public void renameLayoutSaveData(final RootStage rootStage, final int frameId, final String newLayoutName,
                                     final Callback<Void> callback) {
        // Renaming needs an existing local entry; the entry is held here and its name changes only
        // after the server confirms.
        final MoominValleyLayoutSaveData layoutSaveData = getLayoutSaveData(rootStage.gameData, frameId);
        if (layoutSaveData == null) {
            throw new IllegalArgumentException("保存されていないレイアウトデータの名前は変更しない");
        }
        final GardenLayoutRenameReq req = new GardenLayoutRenameReq();
        req.code = rootStage.gameData.coreData.code;
        req.frameId = frameId;
        req.name = newLayoutName;
        final GardenLayoutRename gardenLayoutRename = new GardenLayoutRename("https://api.example/c/garden_layout/rename", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GardenLayoutRenameRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutSaveData.layoutName = newLayoutName;
                        callback.onSuccess(null);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        };
        rootStage.connectionManager.post(gardenLayoutRename);
    }

    @Override
    public void deleteLayoutSaveData(final RootStage rootStage, final MoominValleyLayoutSaveData layoutSaveData,
                                     final Callback<Void> callback) {
        // Precondition: the layout must be the very object held in the session list.
        if (!rootStage.gameData.sessionData.moominValleylayoutDatas.contains(layoutSaveData, true)) {
            throw new IllegalArgumentException("保存されていないレイアウトデータは消さない");
        }
        final GardenLayoutDeleteReq req = new GardenLayoutDeleteReq();
        req.code = rootStage.gameData.coreData.code;
        req.frameId = layoutSaveData.frameId;
        final GardenLayoutDelete gardenLayoutDelete = new GardenLayoutDelete("https://api.example/c/garden_layout/delete", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GardenLayoutDeleteRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cached thumbnail for the frame is deleted with the entry, so a later
                        // save to this frame does not find a stale image.
                        rootStage.gameData.sessionData.moominValleylayoutDatas.removeValue(layoutSaveData, true);
                        LayoutSaveUtil.deleteCachedLayoutThumb(rootStage.environment, getCacheFileName(layoutSaveData.frameId));

                        callback.onSuccess(null);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] body) {
                super.onFailure(statusCode, body);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        };
        rootStage.connectionManager.post(gardenLayoutDelete);
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean existsCropOnHatake(final GameData gameData) {
        TileData[][] tiles = gameData.tiles;
        for (final TileData[] tileLine : tiles) {
            for (final TileData t : tileLine) {
                if (t != null && t.id == UserDataManager.HATAKE_ID && t.item_id != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getHelpUrl(final int platform_id, final GameData gameData) {
        final Lang lang = gameData.sessionData.lang;
        if (platform_id == 1) {
            if (lang == Lang.JA) {
                return "https://help.example/notice/android/release/web_ja/decolayout.html";
            } else if (lang == Lang.ZH_TW) {
                return "https://help.example/notice/android/release/web_zh_tw/decolayout.html";
            } else if (lang == Lang.TH) {
                return "https://help.example/notice/android/release/web_th/decolayout.html";
            } else {
                return "https://help.example/notice/android/release/web_en/decolayout.html";
            }
        } else {
            if (lang == Lang.JA) {
                return "https://help.example/notice/ios/release/web_ja/decolayout.html";
            } else if (lang == Lang.ZH_TW) {
                return "https://help.example/notice/ios/release/web_zh_tw/decolayout.html";
            } else if (lang == Lang.TH) {
                return "https://help.example/notice/ios/release/web_th/decolayout.html";
            } else {
                return "https://help.example/notice/ios/release/web_en/decolayout.html";
            }
        }
    }
}
