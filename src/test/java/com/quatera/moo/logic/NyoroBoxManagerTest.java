/*
 * Checks two things about NyoroBoxManager. Each swept nyoro appearance becomes its own reward, and
 * receiving those rewards adds one info entry per reward, even when two appearances draw the same
 * entry. The table and reward rows are loaded through TestStaticData into the shared holders and
 * emptied after each test.
 */
package com.quatera.moo.logic;

import static org.junit.Assert.assertEquals;

import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.IslandNyoroAppearancesData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.NyoroBoxRewardHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxTableHolder;
import com.quatera.moo.entity.staticdata.TestStaticData;

import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Test;

public class NyoroBoxManagerTest {

    @After
    public void tearDown() throws Exception {
        // The holders are JVM-wide singletons. Without clearing them here, this test's rows would
        // stay visible to later tests.
        TestStaticData.clear(NyoroBoxTableHolder.INSTANCE, NyoroBoxRewardHolder.INSTANCE);
    }

    @Test
    public void eachSweptNyoroGivesItsOwnRewardEvenWhenTwoDrawTheSameEntry() throws Exception {
        // One table per rarity and one reward per table: the first and third nyoro draw the same entry.
        TestStaticData.load(NyoroBoxTableHolder.INSTANCE, "["
                + "{\"id\":1,\"box_type\":1,\"table_type\":1,\"table_amount\":1},"
                + "{\"id\":2,\"box_type\":2,\"table_type\":2,\"table_amount\":1}]");
        // Rewards join tables through teble_type, matching table_type 1 and 2 above. Box type 1
        // leads to a reward of 10 of type 2, and box type 2 to 5 of type 3.
        TestStaticData.load(NyoroBoxRewardHolder.INSTANCE, "["
                + "{\"id\":1,\"teble_type\":1,\"reward_amount\":1,\"reward_type\":2,\"reward_value\":10},"
                + "{\"id\":2,\"teble_type\":2,\"reward_amount\":1,\"reward_type\":3,\"reward_value\":5}]");
        final GameData gameData = new GameData(new CoreData(), new UserData(), new TileData[54][114],
                new SessionData(), new LocalSaveData());
        final IslandNyoroAppearancesData island = gameData.userData.island_nyoro_appearance_data;
        island.nyoro_appearances = new LinkedHashSet<>(); // draws in the order normal, rare, normal
        for (int boxType : new int[]{1, 2, 1}) {
            final IslandNyoroAppearancesData.NyoroAppearance nyoro = new IslandNyoroAppearancesData.NyoroAppearance();
            nyoro.random_box_type = boxType;
            // All three appearances are marked swept, so the expected count of 3 covers every one
            // of them.
            nyoro.is_sweeped = true;
            island.nyoro_appearances.add(nyoro);
        }

        final var rewards = NyoroBoxManager.createSweepedNyoroRewards(gameData);
        assertEquals(3, rewards.size);
        NyoroBoxManager.receiveNyoroBoxRewards(gameData, rewards);
        int total = 0;
        for (var info : gameData.userData.local_info_data) {
            total += info.rewardCount;
        }
        // Three entries, not two, show that the repeated draw of the normal reward is kept as its
        // own entry rather than merged.
        assertEquals(3, gameData.userData.local_info_data.size());
        assertEquals(10 + 5 + 10, total); // the normal reward counts twice
    }
}
