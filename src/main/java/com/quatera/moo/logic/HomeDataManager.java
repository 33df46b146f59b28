/*
 * Manages the player's room interior data: it loads it from the server, builds a default room when
 * none is saved, repairs loaded data, and edits tiles, desk items, backgrounds and stock counts.
 * fetch posts a request. Then, on the game thread, it inflates the zlib payload and either calls
 * initHomeData for an empty string or parses JSON and runs patch201. Editing methods change
 * GameData.homeData in place and set sessionData.isModifySaveData. The nested HomeDecoStrage and
 * HomeBgStrage keep per-id stock in home_deco_storage and home_bg_storage, and their getAllCount
 * adds that stock to copies placed in every room.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.user.HomeData;
import com.quatera.moo.api.user.model.HomeDataReq;
import com.quatera.moo.api.user.model.HomeDataRes;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.staticdata.CreateDeco;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.entity.staticdata.RoomDecoSet;
import com.quatera.moo.entity.staticdata.RoomDecoSetHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.HomeBgLayer;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;

/**
 * Every member is static and the class holds no fields; it works only on the GameData, SessionData
 * and room objects passed in.
 */
public class HomeDataManager {

    /**
     * Reports through onSuccess or onFailure. The success path runs on the game thread, while a
     * network failure calls onFailure straight from the HomeData callback without switching
     * threads.
     */
    public static void fetch(RootStage rootStage, Runnable onSuccess, Runnable onFailure) {
        HomeDataReq req = new HomeDataReq();
        req.code = rootStage.gameData.localSaveData.code;
        HomeData api = new HomeData("https://api.example/c/user/homedata", req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final HomeDataRes res) {
                super.onSuccess(res);
                // Decoding and replacing gameData.homeData are moved onto the game thread, so the
                // swap happens on the same thread as the rest of the game logic.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            byte[] inflate = ZlibUtils.inflate(res.homeData);
                            String homeData_json = new String(inflate, ApiConstants.UTF8);
                            // An empty decompressed payload means nothing is saved yet, so a
                            // default room is built instead of parsing.
                            if (homeData_json.isEmpty()) {
                                initHomeData(rootStage.gameData);
                            } else {
                                rootStage.gameData.homeData = rootStage.saveDataManager.homeDataFromJson(homeData_json);
                                // Parsed data is always passed through patch201; default data from
                                // initHomeData skips this repair.
                                patch201(rootStage.gameData.sessionData, rootStage.gameData.homeData);
                            }
                            onSuccess.run();
                        } catch (DataFormatException | IOException e) {
                            Logger.debug("parse error homeData:", e);
                            onFailure.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                onFailure.run();
            }
        };

        // Nothing is returned; results arrive only through the overridden callbacks.
        rootStage.connectionManager.post(api);
    }

    /**
     * Replaces homeData with a new object holding only room 1, laid out from the RoomDecoSet and
     * RoomBgSet tables, and stocks storage with the configured default items plus the default
     * floor and wallpaper.
     */
    public static void initHomeData(GameData gameData) {
        Logger.debug("内装データ新規作成");
        gameData.homeData = new com.quatera.moo.entity.HomeData();
        gameData.homeData.rooms.put(1, new HomeRoomData(1));
        HomeRoomData room = gameData.homeData.rooms.get(1);
        // Entries whose home_id has no Home record are skipped. Each tile is indexed [y][x], so an
        // entry with x_position 3 and y_position 2 lands in row 2, column 3.
        for (RoomDecoSet roomDecoset : RoomDecoSetHolder.INSTANCE.findByRoomId(1)) {
            Home home = HomeHolder.INSTANCE.findById(roomDecoset.home_id);
            if (home == null) {
                Logger.debug("[ERROR] init homedata/not found home_id=" + roomDecoset.id);
                continue;
            }
            HomeTileData homeTileData = new HomeTileData();
            homeTileData.id = roomDecoset.home_id;
            homeTileData.x = roomDecoset.x_position;
            homeTileData.y = roomDecoset.y_position;
            if (roomDecoset.flip_flag == 1) {
                homeTileData.is_flip = true;
            }
            // Tab 5 items go into the floor grid and every other tab into the deco grid.
            if (home.tab_number != 5) {
                room.deco[homeTileData.y][homeTileData.x] = homeTileData;
            } else {
                room.floor[homeTileData.y][homeTileData.x] = homeTileData;
            }
        }
        // Background entries are keyed by the set entry id and map to the background id shown
        // there.
        for (RoomBgSet roomBgSet : RoomBgSetHolder.INSTANCE.findByRoomId(1)) {
            room.bg_deco.put(roomBgSet.id, roomBgSet.home_bg_id);
        }

        // default_home_item and default_home_item_amount are parallel arrays read at the same
        // index, so the amounts array must be at least as long as the items array.
        int[] default_home_item = SettingHolder.INSTANCE.getSetting().default_home_item;
        for (int i = 0; i < default_home_item.length; ++i) {
            int itemId = default_home_item[i];
            int itemAmount = SettingHolder.INSTANCE.getSetting().default_home_item_amount[i];
            gameData.homeData.home_deco_storage.put(itemId, itemAmount);
        }

        // The default floor and wallpaper are each stocked with one unit.
        gameData.homeData.home_bg_storage.put(HomeBgLayer.DEFAULT_FLOOR_ID, 1);
        gameData.homeData.home_bg_storage.put(HomeBgLayer.DEFAULT_WALLPAPER_ID, 1);

        // Runs after the new homeData is fully built and assigned to gameData.
        CollectionManager.setDefaultHomeDeco(gameData);
    }

    /**
     * テーブルの内装データがあるかを返す
     */
    public static boolean containsTableDeco(HomeRoomData room) {
        // Only the deco grid is scanned. Null cells, blocker tiles and ids with no Home record are
        // ignored, and the first tab 2 tile ends the scan with true.
        for (HomeTileData[] deco_data : room.deco) {
            for (HomeTileData deco : deco_data) {
                if (deco == null) {
                    continue;
                }
                if (deco.blocker != 0) {
                    continue;
                }
                Home home = HomeHolder.INSTANCE.findById(deco.id);
                if (home == null) {
                    continue;
                }
                if (home.tab_number == 2) {
                    // テーブルのタブ
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Index -1 toggles the big child's flip and any other index toggles small slot i. Empty slots
     * (id 0 or below) keep their flag, but the save is still marked modified.
     */
    public static void flipDesktopDeco(SessionData sessionData, HomeTileData homeDeco, int i) {
        sessionData.isModifySaveData = true;
        if (i == -1) {
            if (homeDeco.child_big_id > 0) {
                homeDeco.child_big_flip = !homeDeco.child_big_flip;
            }
        } else {
            if (homeDeco.child_small_id[i] > 0) {
                homeDeco.child_small_flip[i] = !homeDeco.child_small_flip[i];
            }
        }
    }

    /**
     * A null home_bg_id clears the background for bg_id; otherwise the given id is set for it.
     */
    public static void updateRoomBg(SessionData sessionData, HomeRoomData room, int bg_id, Integer home_bg_id) {
        sessionData.isModifySaveData = true;
        if (home_bg_id == null) {
            room.bg_deco.remove(Integer.valueOf(bg_id));
        } else {
            room.bg_deco.put(bg_id, home_bg_id);
        }
    }

    /**
     * Puts newDecoTileId on a desk tile. One unit leaves storage, and whatever it displaces
     * returns to storage. The big item (i < 0) and the small items exclude each other: placing the
     * big one returns all small items and sets their slots to -1, and placing a small one returns
     * the big one and sets it to -1.
     */
    public static void deployDesktopDeco(GameData gameData, HomeTileData homeDeco, int i, int newDecoTileId) {
        gameData.sessionData.isModifySaveData = true;
        // addStorage clamps at zero, so stock stays at 0 even if the item had none.
        HomeDecoStrage.addStorage(gameData, newDecoTileId, -1);
        if (i < 0) {
            //大オブジェ
            if (homeDeco.child_big_id > 0) {
                HomeDecoStrage.addStorage(gameData, homeDeco.child_big_id, 1);
            }
            homeDeco.child_big_id = newDecoTileId;
            for (int j = 0; j < homeDeco.child_small_id.length; ++j) {
                int small_id = homeDeco.child_small_id[j];
                if (small_id > 0) {
                    HomeDecoStrage.addStorage(gameData, small_id, 1);
                    homeDeco.child_small_id[j] = -1;
                }
            }
        } else {
            //小オブジェ
            if (homeDeco.child_big_id > 0) {
                HomeDecoStrage.addStorage(gameData, homeDeco.child_big_id, 1);
            }
            homeDeco.child_big_id = -1;
            int small_id = homeDeco.child_small_id[i];
            if (small_id > 0) {
                HomeDecoStrage.addStorage(gameData, small_id, 1);
            }
            homeDeco.child_small_id[i] = newDecoTileId;
        }
    }

    /**
     * Swaps both the id and its flip flag so each item keeps its orientation; storage counts do
     * not change. Both slots must be valid indices of the two arrays.
     */
    public static void swapDesktopDeco(GameData gameData, HomeTileData homeDeco, int slot, int otherSlot) {
        gameData.sessionData.isModifySaveData = true;
        int tmp = homeDeco.child_small_id[slot];
        homeDeco.child_small_id[slot] = homeDeco.child_small_id[otherSlot];
        homeDeco.child_small_id[otherSlot] = tmp;

        boolean flipTmp = homeDeco.child_small_flip[slot];
        homeDeco.child_small_flip[slot] = homeDeco.child_small_flip[otherSlot];
        homeDeco.child_small_flip[otherSlot] = flipTmp;
    }

    /**
     * Only the room field changes; wallpaper stock is not adjusted here.
     */
    public static void updateRoomWallPaper(SessionData sessionData, HomeRoomData room, int wallpaperId) {
        sessionData.isModifySaveData = true;
        room.wallpaperId = wallpaperId;
    }

    /**
     * Entries in new_home_deco plus new_home_bg_deco, e.g. 3 and 2 give 5.
     */
    public static int getNewDecoSize(GameData gameData) {
        return gameData.homeData.new_home_deco.size() + gameData.homeData.new_home_bg_deco.size();
    }

    /**
     * データの中身をチェックしてエラー補正を入れる。
     *
     * @return 補正したIDの数
     */
    public static int patch201(SessionData sessionData, com.quatera.moo.entity.HomeData homeData) {
        // Works on room 1 only, in this order: tab 0 ids are collected and removed from storage,
        // blocker tiles are cleared, tiles with those ids are cleared, and each id is placed back
        // at its RoomDecoSet position. clearBlocker always runs, but the save is marked modified
        // only when some tab 0 id was found.
        HomeRoomData room = homeData.rooms.get(1);
        //収納からタブ0のIDを集める
        IntSet fixed = new IntSet();
        removeTab0Strage(homeData, fixed);
        clearBlocker(room);
        removeTab0Tile(room, fixed);
        if (fixed.size > 0) {
            //タブ0のタイルを復活させる
            putTab0Tile(room, fixed);
            sessionData.isModifySaveData = true;
            Logger.debug("2.0.1patch - データ修正終了");
        } else {
            Logger.debug("2.0.1patch - データ修正必要なし");
        }
        // The count is the number of tab 0 ids found in storage. For example, two such ids return
        // 2 even if one could not be placed back because its cell was occupied.
        return fixed.size;
    }

    /**
     * 収納からタブ0のIDを収集して除去
     */
    private static void removeTab0Strage(com.quatera.moo.entity.HomeData homeData, IntSet fixed) {
        // Ids are gathered first and removed in a second loop, because removing from
        // home_deco_storage while iterating its entrySet would break the iteration.
        for (Map.Entry<Integer, Integer> entry : homeData.home_deco_storage.entrySet()) {
            Home home = HomeHolder.INSTANCE.findById(entry.getKey());
            if (home == null) {
                continue;
            }
            if (home.tab_number == 0) {
                fixed.add(entry.getKey());
            }
        }
        for (int id : fixed.iterator().toArray().toArray()) {
            Logger.debug(String.format("収納から除去:homeId=%d", id));
            homeData.home_deco_storage.remove(Integer.valueOf(id));
        }
    }

    /**
     * タイルからタブ0を除去
     */
    private static void removeTab0Tile(HomeRoomData room, IntSet fixed) {
        // Only the deco grid is searched, and each listed id clears every matching cell, not just
        // the first.
        for (int id : fixed.iterator().toArray().toArray()) {
            for (HomeTileData[] deco : room.deco) {
                for (int x = 0; x < deco.length; ++x) {
                    HomeTileData tile = deco[x];
                    if (tile == null) {
                        continue;
                    }
                    if (tile.id == id) {
                        Logger.debug(String.format("タイルから除去:homeId=%d/(%d,%d)", id, tile.x, tile.y));
                        // The cell is nulled through the row array, so the change lands in
                        // room.deco itself.
                        deco[x] = null;
                    }
                }
            }
        }
    }

    /**
     * blockerのタイルをまとめて消す
     */
    public static void clearBlocker(HomeRoomData room) {
        // Nulls every tile whose blocker is not 0, in both the deco and the floor grid. Does not
        // set isModifySaveData itself.
        for (HomeTileData[] decos : room.deco) {
            for (int x = 0; x < decos.length; ++x) {
                HomeTileData tile = decos[x];
                if (tile == null) {
                    continue;
                }
                if (tile.blocker != 0) {
                    decos[x] = null;
                }
            }
        }
        for (HomeTileData[] floors : room.floor) {
            for (int x = 0; x < floors.length; ++x) {
                HomeTileData tile = floors[x];
                if (tile == null) {
                    continue;
                }
                if (tile.blocker != 0) {
                    floors[x] = null;
                }
            }
        }
    }

    /**
     * タイルにタブ0を配置
     */
    private static void putTab0Tile(HomeRoomData room, IntSet fixed) {
        // For each id, the first RoomDecoSet entry of this room with that home_id gives the
        // position. Ids with no entry are not placed back.
        for (int id : fixed.iterator().toArray().toArray()) {
            RoomDecoSet found = null;
            for (RoomDecoSet rs : RoomDecoSetHolder.INSTANCE.findByRoomId(room.id)) {
                if (rs.home_id == id) {
                    found = rs;
                    break;
                }
            }
            if (found != null) {
                // 一応空を確認
                if (room.deco[found.y_position][found.x_position] == null) {
                    Logger.debug("再配置:" + id);
                    HomeTileData tile = new HomeTileData();
                    tile.id = id;
                    tile.x = found.x_position;
                    tile.y = found.y_position;
                    room.deco[found.y_position][found.x_position] = tile;
                }
            }
        }
    }

    /**
     * The tutorial counts as finished once its story progress reaches 100 or more.
     */
    public static boolean isFinishHomeTutorial(GameData gameData) {
        return UserDataManager.getStoryProgress(gameData, HomeScene.HOME_TUTORIAL_STORY_ID) >= 100;
    }

    /**
     * Requires categories to hold an entry for category_id, since the lookup result is read
     * without a check.
     */
    public static int getCreateLv(GameData gameData, int category_id) {
        return gameData.homeData.home_create_data.categories.get(category_id).create_lv;
    }

    /**
     * 図鑑に登録できる内装の数
     */
    public static int getMaxHomeCount(GameData gameData) {
        // Decoration ids and background ids are gathered in separate sets and the two sizes are
        // added, so an id used by both counts twice. Candidates are each CreateDeco with
        // required_chara_lv of 4 or less, plus ids already flagged in the collection. deco_type
        // values other than 1 and 2 are ignored. For example, craftable decorations {1,2} and
        // flags {2,5} give 3 decorations.
        IntSet homeSet = new IntSet(512);
        IntSet homeBgSet = new IntSet(512);
        for (CreateDeco createDeco : CreateDecoHolder.INSTANCE.findAll()) {
            if (createDeco.required_chara_lv > 4) {
                continue;
            }
            switch (createDeco.deco_type) {
                case 1:
                    homeSet.add(createDeco.deco_id);
                    break;
                case 2:
                    homeBgSet.add(createDeco.deco_id);
                    break;
            }
        }
        //作成できるアイテムと図鑑登録済みのアイテムをマージ
        for (int deco_id : gameData.userData.collection_data.home_flag) {
            homeSet.add(deco_id);
        }
        for (int deco_id : gameData.userData.collection_data.home_bg_flag) {
            homeBgSet.add(deco_id);
        }
        return homeSet.size + homeBgSet.size;
    }

    // ヘルパ
    private static Set<Integer> getCollectionFlagSet(GameData gameData, CreateDeco deco) {
        // Returns the live collection set for types 1 and 2, and an immutable empty set for any
        // other type.
        switch (deco.deco_type) {
            case 1:
                return gameData.userData.collection_data.home_flag;
            case 2:
                return gameData.userData.collection_data.home_bg_flag;
        }
        return Collections.emptySet();
    }

    /**
     * 所持している内装の数
     */
    public static int getOwnHomeCount(GameData gameData) {
        // Counts CreateDeco entries whose item is held in storage or placed in any room, plus held
        // tab 2 backgrounds. An id listed by several entries, or a tab 2 background also listed in
        // CreateDeco, counts once per listing.
        int cnt = 0;
        for (CreateDeco createDeco : CreateDecoHolder.INSTANCE.findAll()) {
            if (createDeco.deco_type == 1 && HomeDecoStrage.getAllCount(gameData, createDeco.deco_id) > 0) {
                cnt++;
            } else if (createDeco.deco_type == 2 && HomeBgStrage.getAllCount(gameData, createDeco.deco_id) > 0) {
                cnt++;
            }
        }
        for (HomeBg bg : HomeBgHolder.INSTANCE.findByTabNumber(2)) {
            if (HomeBgStrage.getAllCount(gameData, bg.id) > 0) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Maps each id to its placed count across all rooms; storage is not included.
     */
    public static IntIntMap countAllRoomDeco(GameData gameData) {
        IntIntMap res = new IntIntMap();
        for (HomeRoomData rd : gameData.homeData.rooms.values()) {
            countRoomDeco(rd, res);
        }
        return res;
    }

    /**
     * Adds to result without resetting it, so counts build up across rooms. Blocker tiles,
     * together with their children, are skipped in both grids.
     */
    public static void countRoomDeco(HomeRoomData rd, IntIntMap result) {
        for (HomeTileData[] decos : rd.deco) {
            for (HomeTileData deco : decos) {
                if (deco == null) {
                    continue;
                }
                if (deco.blocker != 0) {
                    continue;
                }
                appendTile(result, deco);
            }
        }
        for (HomeTileData[] floors : rd.floor) {
            for (HomeTileData floor : floors) {
                if (floor == null) {
                    continue;
                }
                if (floor.blocker != 0) {
                    continue;
                }
                appendTile(result, floor);
            }
        }
    }

    /**
     * Counts the tile, its big child and each positive small child. For example, a desk with big
     * child 8 and small slots {3,3,-1} adds 1 for the desk id, 1 for 8 and 2 for 3.
     */
    private static void appendTile(IntIntMap result, HomeTileData deco) {
        result.put(deco.id, result.get(deco.id, 0) + 1);
        if (deco.child_big_id > 0) {
            result.put(deco.child_big_id, result.get(deco.child_big_id, 0) + 1);
        }
        for (int id : deco.child_small_id) {
            if (id <= 0) {
                continue;
            }
            result.put(id, result.get(id, 0) + 1);
        }
    }

    /**
     * 内装の倉庫処理
     */
    public static class HomeDecoStrage {
        /**
         * Adds val to the stock; a negative val takes items out. The result is clamped at 0, so
         * taking 3 from 1 leaves 0, not -2. A zero count is written rather than removed, so the id
         * still appears in findByTab.
         */
        public static void addStorage(GameData gameData, int home_id, int val) {
            com.quatera.moo.entity.HomeData homeData = gameData.homeData;
            int count = getStorageCount(gameData, home_id) + val;
            if (count < 0) {
                count = 0;
            }
            Logger.debug("内装収納 " + home_id + "/count = " + count);
            homeData.home_deco_storage.put(home_id, count);
            gameData.sessionData.isModifySaveData = true;
        }

        /**
         * Moves a desk's children in or out of storage by val each. Tiles whose Home is missing or
         * not tab 2 are ignored, and the desk itself is not counted.
         */
        public static void addDesktopDecoStorage(GameData gameData, HomeTileData tileData, int val) {
            Home home = HomeHolder.INSTANCE.findById(tileData.id);
            if (home == null) {
                return;
            }
            if (home.tab_number != 2) {
                return;
            }
            if (tileData.child_big_id > 0) {
                addStorage(gameData, tileData.child_big_id, val);
            }
            for (int child_id : tileData.child_small_id) {
                if (child_id > 0) {
                    addStorage(gameData, child_id, val);
                }
            }
        }

        /**
         * An id with no storage entry counts as 0.
         */
        public static int getStorageCount(GameData gameData, int home_id) {
            Integer count = gameData.homeData.home_deco_storage.get(home_id);
            if (count == null) {
                count = 0;
            }
            Logger.debug("内装収納 " + home_id + "/count = " + count);
            return count;
        }

        /**
         * Counts placed copies in one room, searched where the item can sit: tab 4 items among the
         * big and small children of non-blocker tab 2 desks, floor items in the floor grid, and
         * the rest in the deco grid. home_id must have a Home record, because its tab is read
         * without a check.
         */
        public static int getCount(HomeRoomData homeRoomData, int home_id) {
            Home home = HomeHolder.INSTANCE.findById(home_id);
            int count = 0;
            if (home.tab_number == 4) {
                //机の上に置くもの
                for (HomeTileData[] decos : homeRoomData.deco) {
                    for (HomeTileData decoData : decos) {
                        if (decoData == null) {
                            continue;
                        }
                        Home deskTop = HomeHolder.INSTANCE.findById(decoData.id);
                        if (deskTop == null) {
                            continue;
                        }
                        if (deskTop.tab_number != 2) {
                            continue;
                        }
                        if (decoData.blocker != 0) {
                            continue;
                        }
                        if (decoData.child_big_id == home_id) {
                            ++count;
                        }
                        for (int child_id : decoData.child_small_id) {
                            if (child_id == home_id) {
                                ++count;
                            }
                        }
                    }
                }
            } else if (HomeDecoModel.isFloorDeco(home)) {
                for (HomeTileData[] decos : homeRoomData.floor) {
                    for (HomeTileData decoData : decos) {
                        if (decoData == null) {
                            continue;
                        }
                        if (decoData.id == home_id && decoData.blocker == 0) {
                            ++count;
                        }
                    }
                }
            } else {
                for (HomeTileData[] decos : homeRoomData.deco) {
                    for (HomeTileData decoData : decos) {
                        if (decoData == null) {
                            continue;
                        }
                        if (decoData.id == home_id && decoData.blocker == 0) {
                            ++count;
                        }
                    }
                }
            }
            Logger.debug("内装配置" + home_id + "/count = " + count);
            return count;
        }

        /**
         * Stock plus copies placed in every room; e.g. 2 in storage and 1 in each of two rooms
         * gives 4.
         */
        public static int getAllCount(GameData gameData, int home_id) {
            int count = getStorageCount(gameData, home_id);
            for (HomeRoomData r : gameData.homeData.rooms.values()) {
                count += getCount(r, home_id);
            }
            Logger.debug("内装デコ所持" + home_id + "/count = " + count);
            return count;
        }

        /**
         * Clears the id's new marker. The save is marked modified even if the id was not listed.
         */
        public static void removeNewDeco(GameData gameData, int home_id) {
            gameData.homeData.new_home_deco.remove(Integer.valueOf(home_id));
            gameData.sessionData.isModifySaveData = true;
        }

        /**
         * Lists the stocked ids of the given tab by ascending orders, including ids whose stock is
         * 0. Ids with no Home record are dropped.
         */
        public static Array<Home> findByTab(GameData gameData, int tab_number) {
            Array<Home> result = new Array<>(Home.class);
            for (Map.Entry<Integer, Integer> entry : gameData.homeData.home_deco_storage.entrySet()) {
                Home home = HomeHolder.INSTANCE.findById(entry.getKey());
                if (home != null) {
                    if (home.tab_number == tab_number) {
                        result.add(home);
                    }
                }
            }
            result.sort(new Comparator<Home>() {
                @Override
                public int compare(Home o1, Home o2) {
                    return o1.orders - o2.orders;
                }
            });
            return result;
        }
    }

    /**
     * 内装の背景データ
     */
    public static class HomeBgStrage {
        /**
         * Uses the same clamping at zero as the decoration storage, applied to home_bg_storage.
         */
        public static void addStorage(GameData gameData, int home_bg_id, int val) {
            com.quatera.moo.entity.HomeData homeData = gameData.homeData;
            int count = getStorageCount(gameData, home_bg_id) + val;
            if (count < 0) {
                count = 0;
            }
            Logger.debug("内装BG収納 " + home_bg_id + "/count = " + count);
            homeData.home_bg_storage.put(home_bg_id, count);
            gameData.sessionData.isModifySaveData = true;
        }

        /**
         * An id with no background entry counts as 0.
         */
        public static int getStorageCount(GameData gameData, int home_bg_id) {
            Integer count = gameData.homeData.home_bg_storage.get(home_bg_id);
            if (count == null) {
                count = 0;
            }
            Logger.debug("内装BG収納 " + home_bg_id + "/count = " + count);
            return count;
        }

        /**
         * Counts bg_deco slots in this room showing home_bg_id. The Integer value is unboxed for
         * ==, so values are compared, not references.
         */
        public static int getCount(HomeRoomData homeRoomData, int home_bg_id) {
            int count = 0;
            for (Map.Entry<Integer, Integer> entry : homeRoomData.bg_deco.entrySet()) {
                if (entry.getValue() == home_bg_id) {
                    ++count;
                }
            }
            Logger.debug("内装BG配置" + home_bg_id + "/count = " + count);
            return count;
        }

        /**
         * Stock plus the slots showing this background in every room.
         */
        public static int getAllCount(GameData gameData, int home_bg_id) {
            int count = getStorageCount(gameData, home_bg_id);
            for (HomeRoomData r : gameData.homeData.rooms.values()) {
                count += getCount(r, home_bg_id);
            }
            Logger.debug("内装BGデコ所持" + home_bg_id + "/count = " + count);
            return count;
        }

        /**
         * Clears the background's new marker. The save is marked modified even if the id was not
         * listed.
         */
        public static void removeNewDeco(GameData gameData, int id) {
            gameData.homeData.new_home_bg_deco.remove(Integer.valueOf(id));
            gameData.sessionData.isModifySaveData = true;
        }

        /**
         * Lists the stocked backgrounds of the given tab by ascending orders, including zero
         * stock. Ids with no HomeBg record are dropped.
         */
        public static Array<HomeBg> findByTab(GameData gameData, int tab_number) {
            Array<HomeBg> result = new Array<>(HomeBg.class);
            for (Map.Entry<Integer, Integer> entry : gameData.homeData.home_bg_storage.entrySet()) {
                HomeBg home = HomeBgHolder.INSTANCE.findById(entry.getKey());
                if (home != null) {
                    if (home.tab_number == tab_number) {
                        result.add(home);
                    }
                }
            }
            result.sort(new Comparator<HomeBg>() {
                @Override
                public int compare(HomeBg o1, HomeBg o2) {
                    return o1.orders - o2.orders;
                }
            });
            return result;
        }
    }
}
