/*
 * Tests the rules for the Nyoro island and for home rooms, each against small tables that
 * TestStaticData loads into the shared holders before each test and clears after it. The island
 * part opens areas through UserDataManager and checks NyoroIslandLogic's lock, walk and
 * column-range answers. The home part checks where HomeTileUtil lets items stand on the room floor
 * and how HomeDataManager moves table-top items between a table and storage. A last test checks
 * how HomeCreateCategoryModel rebuilds a category's requested items from a create-deco cost.
 */
package com.quatera.moo.scene.farm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeData;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.entity.staticdata.NyoroMapDataHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.TestStaticData;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.farm.home.HomeTileUtil;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Island opened-area and walking rules; home room placement and table-top storage. */
public class IslandAndHomeRulesTest {
    private GameData gameData;

    @Before
    public void setUp() throws Exception {
        // Shop 100 cannot be walked on and shop 101 has character_move_flag set.
        TestStaticData.load(ShopHolder.INSTANCE, "[{\"id\":100,\"size\":1},"
                + "{\"id\":101,\"size\":1,\"character_move_flag\":1}]");
        // Area 1 is the initial area; area 2 has no prerequisite; area 3 needs area 2.
        TestStaticData.load(IslandAreaHolder.INSTANCE, "["
                + "{\"id\":1,\"initial_area_flag\":1,\"start_xy_position\":[0,0],\"end_xy_position\":[9,9]},"
                + "{\"id\":2,\"start_xy_position\":[10,0],\"end_xy_position\":[19,9]},"
                + "{\"id\":3,\"required_expansion_id\":[2],\"start_xy_position\":[29,5],\"end_xy_position\":[20,0]}]");
        // The four cells with placement_type 1 are the walkable ground. (7,5) is not among them,
        // so it cannot be walked on even in the initial area.
        TestStaticData.load(NyoroMapDataHolder.INSTANCE, "["
                + "{\"x_position\":5,\"y_position\":5,\"placement_type\":1},"
                + "{\"x_position\":6,\"y_position\":5,\"placement_type\":1},"
                + "{\"x_position\":15,\"y_position\":5,\"placement_type\":1},"
                + "{\"x_position\":25,\"y_position\":5,\"placement_type\":1}]");
        // 200 serves as the table in these tests; 300 and 301 are the items placed on its top.
        TestStaticData.load(HomeHolder.INSTANCE, "["
                + "{\"id\":200,\"size\":1,\"tab_number\":2},"
                + "{\"id\":300,\"size\":1,\"tab_number\":4},"
                + "{\"id\":301,\"size\":1,\"tab_number\":4}]");
        gameData = new GameData(new CoreData(), new UserData(), new TileData[54][114], new SessionData(),
                new LocalSaveData());
    }

    @After
    public void tearDown() throws Exception {
        TestStaticData.clear(ShopHolder.INSTANCE, IslandAreaHolder.INSTANCE, NyoroMapDataHolder.INSTANCE,
                HomeHolder.INSTANCE);
    }

    @Test
    public void islandAreasOpenInOrderAndCharasWalkOnlyOnOpenedGround() {
        // Built with two nulls; the calls tested here use only the GameData passed in.
        final NyoroIslandLogic logic = new NyoroIslandLogic(null, null);
        assertTrue(logic.isWalk(gameData, 5, 5));   // initial area, walkable ground
        assertFalse(logic.isWalk(gameData, 7, 5));  // initial area, not walkable ground
        assertFalse(logic.isWalk(gameData, 15, 5)); // area 2 not opened
        assertTrue(NyoroIslandLogic.isExpansionLockArea(gameData, 15, 5));
        // Row 10 is outside every area, whose rows end at 9, so it counts as not locked.
        assertFalse(NyoroIslandLogic.isExpansionLockArea(gameData, 15, 10));

        UserDataManager.expansionNyoroIsland(gameData, 3); // area 2 first
        // Area 3 stays locked because opening it before area 2 had no effect.
        assertTrue(NyoroIslandLogic.isExpansionLockArea(gameData, 25, 5));
        UserDataManager.expansionNyoroIsland(gameData, 2);
        UserDataManager.expansionNyoroIsland(gameData, 3);
        assertTrue(logic.isWalk(gameData, 15, 5));
        assertTrue(logic.isWalk(gameData, 25, 5));

        // The island grid is 132 rows by 168 columns, indexed [y][x]; x 168 is one past the last
        // column.
        gameData.nyoroIslandTiles = new TileData[132][168];
        gameData.nyoroIslandTiles[5][5] = tile(100, 5, 5);
        gameData.nyoroIslandTiles[5][6] = tile(101, 6, 5);
        // Ground that can be walked on is blocked by a deco without the move flag, but not by shop
        // 101, which has it.
        assertFalse(logic.isWalk(gameData, 5, 5));
        assertTrue(logic.isWalk(gameData, 6, 5));
        assertFalse(logic.isWalk(gameData, 168, 5));

        // Rows 0..5 are covered by areas 1..3, rows 6..9 by areas 1 and 2, row 50 by none.
        assertArrayEquals(new int[]{0, 29}, logic.getOpenableTileAreaXRange(3));
        assertArrayEquals(new int[]{0, 19}, logic.getOpenableTileAreaXRange(7));
        // When no area covers a row, the answer is the whole width of the island.
        assertArrayEquals(new int[]{0, NyoroIslandLogic.TILE_W - 1}, logic.getOpenableTileAreaXRange(50));
    }

    @Test
    public void homeItemsFitInsideTheRoomFloorOnFreeCells() {
        final HomeRoomData room = new HomeRoomData(1);
        final HomeTileData item = new HomeTileData();
        item.id = 200;
        item.x = 3;
        item.y = 3;
        // The room's grid is indexed [y][x], like the map grids.
        room.deco[3][3] = item;

        // The cell is taken unless the item at it is the one being moved.
        assertFalse(HomeTileUtil.canPut(room.deco, 3, 3, 1, null));
        assertTrue(HomeTileUtil.canPut(room.deco, 3, 3, 1, item));
        // A 2x2 block at (4,4) covers (3..4, 3..4), which holds the item. The one at (5,5) covers
        // (4..5, 4..5), which is free.
        assertFalse(HomeTileUtil.canPut(room.deco, 4, 4, 2, null));
        assertTrue(HomeTileUtil.canPut(room.deco, 5, 5, 2, null));
        // The floor is 22 x 22 although the grid is 40 x 40.
        assertTrue(HomeTileUtil.canPut(room.deco, 21, 21, 2, null));
        assertFalse(HomeTileUtil.canPut(room.deco, 22, 0, 1, null));
        // A 2x2 block at (0,0) would need row and column -1.
        assertFalse(HomeTileUtil.canPut(room.deco, 0, 0, 2, null));
    }

    @Test
    public void tableTopItemsMoveBetweenTableAndStorageWithoutLosingAny() {
        gameData.homeData = new HomeData();
        final HomeRoomData room = new HomeRoomData(1);
        gameData.homeData.rooms.put(1, room);
        final HomeTileData table = new HomeTileData();
        table.id = 200;
        table.x = 4;
        table.y = 4;
        room.deco[4][4] = table;
        // Two of item 300 and one of item 301 start in storage.
        HomeDataManager.HomeDecoStrage.addStorage(gameData, 300, 2);
        HomeDataManager.HomeDecoStrage.addStorage(gameData, 301, 1);

        // Slots 0 and 1 take one small item each, and each placement takes one from storage.
        HomeDataManager.deployDesktopDeco(gameData, table, 0, 300);
        HomeDataManager.deployDesktopDeco(gameData, table, 1, 300);
        assertEquals(0, HomeDataManager.HomeDecoStrage.getStorageCount(gameData, 300));
        // getAllCount adds the placed copies to the stored ones, so it stays 2.
        assertEquals(2, HomeDataManager.HomeDecoStrage.getAllCount(gameData, 300));

        // The big item takes the whole table top: both small ones go back to storage.
        HomeDataManager.deployDesktopDeco(gameData, table, -1, 301);
        assertEquals(301, table.child_big_id);
        assertEquals(-1, table.child_small_id[0]);
        assertEquals(-1, table.child_small_id[1]);
        // Both 300 items are back in storage, and the one 301 is now placed on the table.
        assertEquals(2, HomeDataManager.HomeDecoStrage.getStorageCount(gameData, 300));
        assertEquals(0, HomeDataManager.HomeDecoStrage.getStorageCount(gameData, 301));
        assertEquals(1, HomeDataManager.HomeDecoStrage.getAllCount(gameData, 301));

        // A small item sends the big one back.
        HomeDataManager.deployDesktopDeco(gameData, table, 2, 300);
        assertEquals(-1, table.child_big_id);
        assertEquals(1, HomeDataManager.HomeDecoStrage.getStorageCount(gameData, 301));
        // One 300 on the table and one in storage.
        assertEquals(2, HomeDataManager.HomeDecoStrage.getAllCount(gameData, 300));
        // Counts placed items by id, with the table and its small child counted and the stored 301
        // not counted.
        final IntIntMap placed = HomeDataManager.countAllRoomDeco(gameData);
        assertEquals(1, placed.get(200, 0));
        assertEquals(1, placed.get(300, 0));
        assertEquals(0, placed.get(301, 0));
    }

    @Test
    public void decoTypeRequestWithItemCostOneIsStored() throws Exception {
        // Category data point at create deco 1, whose item_cost is 1 and whose required item is
        // 500.
        TestStaticData.load(CreateDecoHolder.INSTANCE, "[{\"id\":1,\"item_cost\":1,\"required_item\":500}]");
        TestStaticData.load(ItemHolder.INSTANCE, "[{\"id\":500,\"item_type\":1},{\"id\":501,\"item_type\":9}]");
        try {
            gameData.homeData = new HomeData();
            final CreateType decoType = new CreateType();
            decoType.id = 6;
            decoType.type = 2;
            final HomeCreateData.HomeCreateCategoryData data = new HomeCreateData.HomeCreateCategoryData();
            data.create_deco_id = 1;
            // A request left over from before, for 3 of item 501.
            data.request_item.put(501, 3);
            gameData.homeData.home_create_data.categories.put(decoType.id, data);

            // Half of a cost of 1 is 0: no item is asked for, and the old request is replaced.
            HomeCreateCategoryModel.createTypeDecoReqItem(gameData, decoType, data);
            assertTrue(data.request_item.isEmpty());
        } finally {
            TestStaticData.clear(CreateDecoHolder.INSTANCE, ItemHolder.INSTANCE);
        }
    }

    /**
     * Builds a 1x1 tile without marking blocker cells.
     */
    private static TileData tile(int id, int x, int y) {
        final TileData tile = new TileData();
        tile.id = id;
        tile.x = x;
        tile.y = y;
        return tile;
    }
}
