/*
 * Covers MoominValleyLayoutSaveDataManager, LayoutSaveUtil and SquareDecoManager on the 54 by 114
 * tile grid of a fresh GameData, with setting, shop and square-expansion rows loaded into shared
 * holders and emptied afterwards. A layout is captured from placed decos, encoded, wrapped in a
 * GardenLayout with a thumbnail and read back. Storing every movable deco, and unlocking and
 * swapping a square deco, are checked against storage and warehouse counts.
 */
package com.quatera.moo.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatera.moo.api.gardenlayout.model.GardenLayout;
import com.quatera.moo.api.gardenlayout.model.GardenThumbnail;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.entity.staticdata.TestStaticData;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.MoominValleyLayoutSaveDataManager.MoominValleyLayoutSaveData;

import java.util.Set;
import java.util.TreeMap;
import java.util.zip.DataFormatException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Saving the valley layout, reading a saved one back, and the square deco of the valley. */
public class ValleyLayoutTest {
    private GameData gameData;

    @Before
    public void setUp() throws Exception {
        // ChangeLandManager.LandType reads the settings when first used.
        TestStaticData.load(SettingHolder.INSTANCE, "[{\"id\":1,\"change_bgcolor1_item_id\":9001,"
                + "\"change_bgcolor2_item_id\":9002,\"default_home_item\":[],\"default_home_item_amount\":[]}]");
        // Shop 100 is a size-2 deco; 105 and 111 are size 1 with effects 5 and 11. Effect 5 is
        // left out of saved layouts, and neither 105 nor 111 is moved into storage.
        TestStaticData.load(ShopHolder.INSTANCE, "[{\"id\":100,\"size\":2},"
                + "{\"id\":105,\"size\":1,\"effect\":5},{\"id\":111,\"size\":1,\"effect\":11}]");
        // Unlocking square 1 takes 2 of item 50 and 1 of item 51 from the warehouse.
        TestStaticData.load(SquareExpansionHolder.INSTANCE, "[{\"id\":1,\"required_item1_id\":50,"
                + "\"required_item1_number\":2,\"required_item2_id\":51,\"required_item2_number\":1}]");
        gameData = new GameData(new CoreData(), new UserData(), new TileData[54][114], new SessionData(),
                new LocalSaveData());
    }

    @After
    public void tearDown() throws Exception {
        TestStaticData.clear(SettingHolder.INSTANCE, ShopHolder.INSTANCE, SquareExpansionHolder.INSTANCE);
    }

    /**
     * Sets the anchor at tiles[y][x], rows indexed by y first, and lets TileUtil.addBlocker fill
     * the cells the deco covers. A size-2 deco at (5,5) also fills (4,4), as the storing test
     * shows.
     */
    private TileData put(int id, int x, int y) {
        final TileData tile = new TileData();
        tile.id = id;
        tile.x = x;
        tile.y = y;
        gameData.tiles[y][x] = tile;
        TileUtil.addBlocker(gameData.tiles, tile);
        return tile;
    }

    @Test
    public void savedLayoutKeepsWhereEachDecoStandsAndComesBackFromTheServerForm() throws Exception {
        final TileData big = put(100, 5, 5);
        big.is_flip = true;
        big.item_id = 7;
        big.set_time = 123L;
        put(105, 8, 8);
        put(111, 10, 10);
        // The land type is kept as its number in coreData.bgcolor and comes back as the enum.
        gameData.coreData.bgcolor = ChangeLandManager.LandType.SNOW.landTypeNumber;
        gameData.userData.square_data.s_deco_expansion.put(1, 42);

        final MoominValleyLayoutSaveData saved =
                MoominValleyLayoutSaveDataManager.createCurrentLayoutSaveData(gameData, 2, "mine", null);
        assertEquals(ChangeLandManager.LandType.SNOW, saved.landType);
        assertEquals(42, saved.squareDecoId);
        assertEquals("mine", saved.layoutName);
        assertNull(saved.etc1BytePixmap); // no snapshot, so saveCurrentLayout sends nothing
        // Anchors only, without the effect-5 deco; running state is dropped from the copy.
        final TreeMap<Integer, TileData> byId = byId(saved.savedTiles);
        // Three decos were placed, but only the anchors of 100 and 111 are saved; the cover cells
        // of the size-2 deco are not counted.
        assertEquals(2, saved.savedTiles.size());
        assertEquals(0, byId.get(100).item_id);
        assertEquals(0L, byId.get(100).set_time);
        // The live tile keeps item_id 7, so the saved tiles are copies and clearing their running
        // state leaves the board as it was.
        assertEquals(7, big.item_id);

        final GardenLayout layout = new GardenLayout();
        layout.frameId = 2;
        layout.name = "mine";
        layout.landType = saved.landType.landTypeNumber;
        layout.squareDeco = saved.squareDecoId;
        // The layout moves to and from the server as encodeTileData bytes, and the constructor
        // taking GardenLayout and GardenThumbnail decodes them back.
        layout.layout = LayoutSaveUtil.encodeTileData(saved.savedTiles);
        final GardenThumbnail thumbnail = new GardenThumbnail();
        thumbnail.thumbnail = new byte[]{1, 2, 3};
        final MoominValleyLayoutSaveData back = new MoominValleyLayoutSaveData(layout, thumbnail);
        assertEquals(2, back.getFrameId());
        assertEquals(ChangeLandManager.LandType.SNOW, back.landType);
        assertEquals(42, back.squareDecoId);
        final TreeMap<Integer, TileData> backById = byId(back.savedTiles);
        assertEquals(byId.keySet(), backById.keySet());
        final TileData bigBack = backById.get(100);
        assertEquals(5, bigBack.x);
        assertEquals(5, bigBack.y);
        assertTrue(bigBack.is_flip);
        assertEquals(TileUtil.TILE_DECO, bigBack.blocker);
        assertEquals(10, backById.get(111).x);

        try {
            // Three arbitrary bytes are not a valid encoded layout, so decoding must throw
            // DataFormatException.
            LayoutSaveUtil.decodeTileData(new byte[]{1, 2, 3});
            fail("broken layout data must not decode");
        } catch (DataFormatException expected) {
        }
    }

    @Test
    public void loadingALayoutFirstStoresEveryDecoThatCanMove() {
        put(100, 5, 5);
        put(100, 20, 20);
        put(105, 8, 8);
        put(111, 10, 10);

        // Both shop-100 decos go to storage, for a count of 2. Every cell they filled is emptied:
        // (5,5), its cover cell (4,4), and row 19, column 20 for the one at (20,20). Decos 105 and
        // 111 stay on the board.
        MoominValleyLayoutSaveDataManager.storeAllStorableDecos(gameData);

        assertEquals(2, UserDataManager.getStorage(gameData, 100));
        assertNull(gameData.tiles[5][5]);
        assertNull(gameData.tiles[4][4]);
        assertNull(gameData.tiles[19][20]);
        assertNotNull(gameData.tiles[8][8]);
        assertNotNull(gameData.tiles[10][10]);
        assertEquals(0, UserDataManager.getStorage(gameData, 111));
    }

    @Test
    public void squareIsUnlockedOnceAndItsDecoIsSwappedThroughStock() {
        gameData.coreData.warehouse.put(50, 3);
        gameData.coreData.warehouse.put(51, 1);
        assertFalse(SquareDecoManager.isUnlocked(gameData, 1));

        // The second unlock changes nothing: items 50 and 51 drop once, from 3 to 1 and from 1 to
        // 0.
        SquareDecoManager.unlock(gameData, 1);
        SquareDecoManager.unlock(gameData, 1);
        assertTrue(SquareDecoManager.isUnlocked(gameData, 1));
        assertEquals(1, WarehouseManager.getWarehouse(gameData, 50));
        assertEquals(0, WarehouseManager.getWarehouse(gameData, 51));
        assertEquals(SquareDecoManager.DEFAULT_EXPANSION_ID, SquareDecoManager.getSquareDeco(gameData, 1));

        assertFalse(SquareDecoManager.setSquareDeco(gameData, 1, 7)); // none in stock
        assertEquals(SquareDecoManager.DEFAULT_EXPANSION_ID, SquareDecoManager.getSquareDeco(gameData, 1));
        SquareDecoManager.addSquareDecoWarehouse(gameData, 7, 1);
        // Setting deco 7 takes it from stock and returns the replaced default to stock. Deco 7
        // goes from 1 to 0 and the default's count becomes 1; swapping back returns 7 to stock.
        assertTrue(SquareDecoManager.setSquareDeco(gameData, 1, 7));
        assertEquals(7, SquareDecoManager.getSquareDeco(gameData, 1));
        assertEquals(0, SquareDecoManager.getSquareDecoWarehouse(gameData, 7));
        assertEquals(1, SquareDecoManager.getSquareDecoWarehouse(gameData, SquareDecoManager.DEFAULT_EXPANSION_ID));
        assertTrue(SquareDecoManager.setSquareDeco(gameData, 1, SquareDecoManager.DEFAULT_EXPANSION_ID));
        assertEquals(1, SquareDecoManager.getSquareDecoWarehouse(gameData, 7));
    }

    private static TreeMap<Integer, TileData> byId(Set<TileData> tiles) {
        final TreeMap<Integer, TileData> map = new TreeMap<>();
        for (TileData tile : tiles) {
            map.put(tile.id, tile);
        }
        return map;
    }
}
