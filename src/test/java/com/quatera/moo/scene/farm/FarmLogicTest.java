/*
 * Tests the valley rules of FarmLogic, UserDataManager, TileUtil and DecoManager against small
 * shop and expansion tables that TestStaticData loads into the shared holder singletons before
 * each test and clears after it. A helper places tiles the way the game grid stores them: an
 * anchor at tiles[y][x], with blocker cells marked by TileUtil. Each test then checks which blocks
 * may be placed or walked on, how areas open, how function decos are numbered, and how decos move
 * to storage while the possession count stays the same.
 */
package com.quatera.moo.scene.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.ExpansionHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.TestStaticData;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.DecoManager;
import com.quatera.moo.logic.UserDataManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Valley rules: opened areas, where decos may stand and charas walk, and storing decos. */
public class FarmLogicTest {
    static final int BIG = 100;     // 2x2 deco
    static final int PATH = 101;    // charas may walk over it
    static final int AREA_DECO = 105;
    static final int FUNC_DECO = 110;
    static final int FUNC_DECO2 = 111;

    private GameData gameData;
    /**
     * Built with two nulls; the calls tested here use only the GameData passed in.
     */
    private final FarmLogic logic = new FarmLogic(null, null);

    @Before
    public void setUp() throws Exception {
        // Shop 100 is 2x2, 101 sets character_move_flag, and 105, 110 and 111 differ only by their
        // effect value.
        TestStaticData.load(ShopHolder.INSTANCE, "["
                + "{\"id\":100,\"size\":2},"
                + "{\"id\":101,\"size\":1,\"character_move_flag\":1},"
                + "{\"id\":105,\"size\":1,\"effect\":5},"
                + "{\"id\":110,\"size\":1,\"effect\":10},"
                + "{\"id\":111,\"size\":1,\"effect\":11}]");
        // Area 1 is x 20..29, y 0..9 (corners given in reverse); area 2 needs area 1 and level 5.
        TestStaticData.load(ExpansionHolder.INSTANCE, "["
                + "{\"id\":1,\"unlocked_lv\":1,\"start_xy_position\":[29,9],\"end_xy_position\":[20,0]},"
                + "{\"id\":2,\"unlocked_lv\":5,\"required_expansion_id\":1,"
                + "\"start_xy_position\":[30,0],\"end_xy_position\":[39,9]}]");
        // The valley grid is 54 rows by 114 columns and is indexed [y][x].
        gameData = new GameData(new CoreData(), new UserData(), new TileData[54][114], new SessionData(),
                new LocalSaveData());
    }

    @After
    public void tearDown() throws Exception {
        // The holders are singletons, so their tables are cleared here to keep them from leaking
        // into other tests.
        TestStaticData.clear(ShopHolder.INSTANCE, ExpansionHolder.INSTANCE);
    }

    /**
     * Stores the anchor at tiles[y][x], then lets TileUtil.addBlocker mark the other cells of a
     * bigger deco. For the 2x2 deco at (5,5) these are (4,5), (5,4) and (4,4), so a block spreads
     * toward smaller x and y.
     */
    static TileData put(TileData[][] tiles, int id, int x, int y) {
        final TileData tile = new TileData();
        tile.id = id;
        tile.x = x;
        tile.y = y;
        tiles[y][x] = tile;
        TileUtil.addBlocker(tiles, tile);
        return tile;
    }

    @Test
    public void unopenedExpansionLocksItsTilesUntilOpenedInOrder() {
        // At level 4 area 1, which needs level 1, can be opened, but area 2, which needs level 5,
        // cannot.
        gameData.coreData.lv = 4;
        // Column 19 is just left of area 1's columns 20..29, so it is free, while column 20 is
        // locked.
        assertFalse(FarmLogic.isExpansionLockArea(gameData, 19, 5, 1, 1));
        assertTrue(FarmLogic.isExpansionLockArea(gameData, 20, 5, 1, 1));
        // A 3x3 block anchored at (20,11) reaches up to (20,9), a corner of the area.
        assertTrue(FarmLogic.isExpansionLockArea(gameData, 20, 11, 3, 3));
        // A 3x3 block anchored at (19,11) covers columns 17..19, so it misses the area.
        assertFalse(FarmLogic.isExpansionLockArea(gameData, 19, 11, 3, 3));
        // Tiles inside an area that is not opened can be neither placed on nor walked on.
        assertFalse(logic.canPut(gameData, 25, 5, 1, null));
        assertFalse(logic.isWalk(gameData, 25, 5));

        UserDataManager.expansionFarm(gameData, 2); // area 1 not opened yet
        assertTrue(FarmLogic.isExpansionLockArea(gameData, 35, 5, 1, 1));

        UserDataManager.expansionFarm(gameData, 1);
        assertTrue(logic.canPut(gameData, 25, 5, 1, null));
        assertTrue(logic.isWalk(gameData, 25, 5));

        UserDataManager.expansionFarm(gameData, 2); // level 4 is below 5
        assertTrue(FarmLogic.isExpansionLockArea(gameData, 35, 5, 1, 1));
        gameData.coreData.lv = 5;
        UserDataManager.expansionFarm(gameData, 2);
        assertFalse(FarmLogic.isExpansionLockArea(gameData, 35, 5, 1, 1));
    }

    @Test
    public void multiTileDecoBlocksItsSquareExceptForItselfWhenMoved() {
        final TileData[][] tiles = gameData.tiles;
        final TileData big = put(tiles, BIG, 5, 5);
        // Each blocker cell points right or down, toward the anchor, and getTargetTile follows
        // these pointers from (4,4) back to the anchor.
        assertEquals(TileUtil.TILE_BLOCKER_POINTER_RIGHT, tiles[5][4].blocker);
        assertEquals(TileUtil.TILE_BLOCKER_POINTER_DOWN, tiles[4][5].blocker);
        assertEquals(TileUtil.TILE_BLOCKER_POINTER_RIGHT, tiles[4][4].blocker);
        assertSame(big, TileUtil.getTargetTile(tiles, tiles[4][4]));

        // (4,4) is one of the big deco's blocker cells.
        assertFalse(logic.canPut(gameData, 4, 4, 1, null));
        // A 2x2 block at (6,6) covers (5..6, 5..6), which includes the anchor at (5,5). Passing
        // that same deco as the moved tile lets its own cells count as free.
        assertFalse(logic.canPut(gameData, 6, 6, 2, null));
        assertTrue(logic.canPut(gameData, 6, 6, 2, big));
        // A 2x2 block at (7,7) covers (6..7, 6..7), which is all free.
        assertTrue(logic.canPut(gameData, 7, 7, 2, null));
        // The block must lie inside the 114 x 54 map.
        assertTrue(logic.canPut(gameData, 0, 10, 1, null));
        // A 2x2 block at x 0 would need column -1.
        assertFalse(logic.canPut(gameData, 0, 10, 2, null));
        // A 2x2 block at (113,53) covers columns 112..113 and rows 52..53, the last cells of the
        // map. x 114 is one past the last column.
        assertTrue(logic.canPut(gameData, 113, 53, 2, null));
        assertFalse(logic.canPut(gameData, 114, 53, 1, null));

        // removeTile clears the anchor and every blocker cell, so the square is free again.
        TileUtil.removeTile(tiles, big);
        assertNull(tiles[5][5]);
        assertNull(tiles[4][4]);
        assertTrue(logic.canPut(gameData, 5, 5, 2, null));
    }

    @Test
    public void functionDecosAreNumberedByTheirAnchorsOnly() throws Exception {
        // Makes shop 100, the big deco, a function deco of function_type 2.
        TestStaticData.load(FunctionDecoHolder.INSTANCE, "[{\"id\":1,\"shop_id\":100,\"function_type\":2}]");
        try {
            // A 2x2 deco's blocker cells carry its shop id on smaller diagonals than its anchor.
            final TileData first = put(gameData.tiles, BIG, 5, 5);
            final TileData second = put(gameData.tiles, BIG, 10, 10);
            // The second deco gets index 1, so the blocker cells of the first are not counted as
            // decos of their own.
            logic.calcFunc2Position(gameData);
            assertEquals(0, first.func2Index);
            assertEquals(1, second.func2Index);
        } finally {
            TestStaticData.clear(FunctionDecoHolder.INSTANCE);
            // Besides clearing the table, the holder's private shopMap is emptied by reflection so
            // later tests find no function deco for shop 100.
            final Field shops = FunctionDecoHolder.class.getDeclaredField("shopMap");
            shops.setAccessible(true);
            ((Map<?, ?>) shops.get(FunctionDecoHolder.INSTANCE)).clear();
        }
    }

    @Test
    public void charasWalkOnFreeTilesAndOverWalkableDecosOnly() {
        put(gameData.tiles, PATH, 10, 10);
        put(gameData.tiles, BIG, 12, 12);
        assertTrue(logic.isWalk(gameData, 9, 10));
        // PATH has character_move_flag set, so its tile can be walked on, while the big deco's
        // anchor and blocker cells cannot.
        assertTrue(logic.isWalk(gameData, 10, 10));
        assertFalse(logic.isWalk(gameData, 12, 12));
        assertFalse(logic.isWalk(gameData, 11, 11)); // blocker cell of the big deco
        assertFalse(logic.isWalk(gameData, -1, 0));
        // Row 54 is one past the last row, and x -1 is before the first column.
        assertFalse(logic.isWalk(gameData, 0, 54));
    }

    @Test
    public void storingDecosMovesThemToStorageAndKeepsThePossessionCount() {
        final TileData[][] tiles = gameData.tiles;
        final TileData big = put(tiles, BIG, 5, 5);
        put(tiles, BIG, 25, 5); // in the unopened area 1
        // This one is the effect-5 deco, which the findStorableDeco check below leaves in place.
        put(tiles, AREA_DECO, 8, 8);
        put(tiles, FUNC_DECO, 9, 9);
        put(tiles, FUNC_DECO2, 10, 10);
        gameData.nyoroIslandTiles = new TileData[132][168];
        put(gameData.nyoroIslandTiles, BIG, 3, 3);
        put(gameData.nyoroIslandTiles, FUNC_DECO, 6, 6); // the island keeps only effects 5, 11, 12
        put(gameData.nyoroIslandTiles, FUNC_DECO2, 7, 7);
        // One BIG already in storage before any deco is stored.
        UserDataManager.addStorage(gameData, BIG, 1);
        gameData.userData.local_info_data.add(info(InfoData.RewardType.DECO, BIG, 2));
        // A mailbox entry with count 0 and a HOME_DECO entry are added besides the counted entry
        // of 2; the total of 5 shows that the HOME_DECO count of 5 is not added.
        gameData.userData.local_info_data.add(info(InfoData.RewardType.DECO, BIG, 0));
        gameData.userData.local_info_data.add(info(InfoData.RewardType.HOME_DECO, BIG, 5));

        // storage 1 + mailbox 2 + valley 1 + island 1
        assertEquals(5, DecoManager.countPossessionDecos(gameData, BIG));
        // Only the valley copy at (9,9) counts; the island copy does not.
        assertEquals(1, DecoManager.countPossessionDecos(gameData, FUNC_DECO));
        assertEquals(0, DecoManager.countPossessionDecos(gameData, FUNC_DECO2));
        // A null GameData gives 0 instead of failing.
        assertEquals(0, DecoManager.countPossessionDecos(null, BIG));

        // Of all the valley decos only the big one at (5,5) is returned. The big deco in the
        // locked area 1 and the effect-5 deco stay where they are.
        final Array<TileData> storable = logic.findStorableDeco(gameData);
        assertEquals(1, storable.size);
        assertSame(big, storable.first());
        // What FarmLayer.storeDeco does with each tile.
        for (TileData tile : storable) {
            UserDataManager.addStorage(gameData, tile.id, 1);
            TileUtil.removeTile(gameData.tiles, tile);
        }
        // Storage was 1 and is now 1 + 1 = 2.
        assertEquals(2, UserDataManager.getStorage(gameData, BIG));
        assertNull(tiles[5][5]);
        assertNull(tiles[4][4]);
        // The count is still 5: the deco only moved from the valley into storage. This also shows
        // that the big deco still in locked area 1 was never counted.
        assertEquals(5, DecoManager.countPossessionDecos(gameData, BIG));
        assertEquals(0, logic.findStorableDeco(gameData).size);
        assertEquals(AREA_DECO, tiles[8][8].id);
        assertEquals(BIG, tiles[5][25].id);
    }

    /**
     * Builds a mailbox entry of the given reward type, id and count.
     */
    private static InfoData info(int rewardType, int rewardId, int count) {
        final InfoData info = new InfoData();
        info.rewardType = rewardType;
        info.rewardId = rewardId;
        info.rewardCount = count;
        return info;
    }
}
