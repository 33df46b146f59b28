package com.quatera.moo.logic;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.InternalFiles;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.ShellHolder;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Ruby prices of missing shells, from the level's shell tiers and the shell packs. */
public class CalcUtilTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadTables() throws IOException {
        File root = folder.getRoot();
        InternalFiles.install(root);
        InternalFiles.write(root, "staticdata/level.json",
                "{\"level\":[{\"id\":1,\"shell_price\":[100,200,400,800,1600,3200]}]}");
        InternalFiles.write(root, "staticdata/shell.json", "{\"shell\":[{\"id\":1,\"price\":2},{\"id\":2,\"price\":4},"
                + "{\"id\":3,\"price\":7},{\"id\":4,\"price\":12},{\"id\":5,\"price\":20},{\"id\":6,\"price\":30}]}");
        InternalFiles.write(root, "staticdata/item.json", "{\"item\":[{\"id\":10,\"item_type\":1,\"price_shell\":30},"
                + "{\"id\":11,\"item_type\":9,\"price_shell\":999,\"expansion_ruby\":5}]}");
        LevelHolder.INSTANCE.load();
        ShellHolder.INSTANCE.load();
        ItemHolder.INSTANCE.load();
    }

    @After
    public void tearDown() {
        Gdx.files = null;
    }

    @Test
    public void shellsCostRubiesByTheLevelsTiers() {
        assertEquals(0, CalcUtil.toRuby(1, -1));
        assertEquals(0, CalcUtil.toRuby(1, 0));
        // Below the first tier: 2 rubies per 100 shells, rounded up.
        assertEquals(1, CalcUtil.toRuby(1, 50));
        assertEquals(2, CalcUtil.toRuby(1, 51));
        assertEquals(2, CalcUtil.toRuby(1, 100));
        // Between tiers: linear from pack to pack, truncated.
        assertEquals(3, CalcUtil.toRuby(1, 150));
        // 400..800 shells run from pack 3 (7) to pack 4 (12): 7 + 5 * 100 / 400.
        assertEquals(8, CalcUtil.toRuby(1, 500));
        assertEquals(30, CalcUtil.toRuby(1, 3200));
        // Above the last tier: 30 rubies per 3200 shells, rounded up.
        assertEquals(60, CalcUtil.toRuby(1, 6400));
        assertEquals(61, CalcUtil.toRuby(1, 6401));
    }

    @Test
    public void aCartSumsItsShellsBeforePricingAndAddsExpansionRubies() {
        IntIntMap cart = new IntIntMap();
        cart.put(10, 2);
        cart.put(11, 3);
        cart.put(99, 1);
        // 60 shells cost 2 rubies (two items of 30 alone would cost 1 + 1 rounded up each), plus 3 * 5.
        assertEquals(2 + 15, CalcUtil.toRuby(1, cart));
    }
}
