/*
 * Drives QuestManager through whole quest runs on a small quest table. It checks which quests are
 * open, how type-8 and type-26 progress is recorded, what checkQuestClear reports, and what
 * questClear pays and unlocks. Setup loads setting and quest rows into the shared holders and
 * resets QuestManager's private quest cache by reflection. Teardown empties both holders and
 * resets the cache again, so no quest state carries over between tests.
 */
package com.quatera.moo.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.TestStaticData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Quest progress, the clear check and the rewards paid on clearing. */
public class QuestManagerTest {
    private GameData gameData;
    /**
     * Collects the ids checkQuestClear hands to its callback. Each check() call clears it and
     * fills it again.
     */
    private final List<Integer> reported = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Shell rewards also feed the ranking event, which opens at event_unlock_lv.
        TestStaticData.load(SettingHolder.INSTANCE, "[{\"id\":1,\"event_unlock_lv\":30}]");
        // Quest 3 unlocks at level 10 or once quest 1 is cleared; it rewards all three currencies,
        // so the holder drops its ruby. Quest 4 is hidden.
        TestStaticData.load(QuestHolder.INSTANCE, "["
                + "{\"id\":1,\"quest_type\":8,\"orders\":3,\"unlocked_lv\":1,\"value_specified\":2,"
                + "\"reward_shell\":50,\"reward_xp\":10},"
                + "{\"id\":2,\"quest_type\":8,\"orders\":1,\"unlocked_lv\":1,\"value_specified\":1},"
                + "{\"id\":3,\"quest_type\":8,\"orders\":2,\"unlocked_lv\":10,\"unlocked_quest_id\":1,"
                + "\"value_specified\":1,\"reward_shell\":5,\"reward_xp\":5,\"reward_ruby\":5},"
                + "{\"id\":4,\"quest_type\":8,\"orders\":0,\"unlocked_lv\":1,\"value_specified\":1,\"invisible_flag\":1},"
                + "{\"id\":5,\"quest_type\":26,\"orders\":4,\"unlocked_lv\":1,\"value_specified\":3}]");
        resetQuestCache();
        gameData = new GameData(new CoreData(), new UserData(), new TileData[54][114], new SessionData(),
                new LocalSaveData());
    }

    @After
    public void tearDown() throws Exception {
        TestStaticData.clear(QuestHolder.INSTANCE, SettingHolder.INSTANCE);
        resetQuestCache();
    }

    /** The quest list is cached on first use; each test starts as a fresh game does. */
    private static void resetQuestCache() throws Exception {
        final Field cache = QuestManager.class.getDeclaredField("allCache");
        cache.setAccessible(true);
        // Nulling the static field through reflection makes the next QuestManager call build the
        // quest list from the holder's current rows.
        cache.set(null, null);
    }

    private List<Integer> check() {
        reported.clear();
        // The returned list is the shared field itself, so a later check() overwrites earlier
        // results.
        QuestManager.checkQuestClear(gameData, reported::add);
        return reported;
    }

    private static List<Integer> ids(Array<com.quatera.moo.entity.staticdata.Quest> quests) {
        final List<Integer> ids = new ArrayList<>();
        for (com.quatera.moo.entity.staticdata.Quest quest : quests) {
            ids.add(quest.id);
        }
        return ids;
    }

    @Test
    public void progressReachesTheTargetAndClearingPaysAndUnlocksTheNext() {
        // Open quests come in orders order, not id order: quest 2 (orders 1), quest 1 (3), quest 5
        // (4). Quest 3 is still locked and hidden quest 4 is left out.
        assertEquals(List.of(2, 1, 5), ids(QuestManager.enableAllQuest(gameData)));
        for (int i = 0; i < 3; i++) {
            QuestManager.progressQuestType8(gameData); // the first open quest of the type takes each step
        }
        // After three steps, quest 1 sits at its target of 2 and quest 2 has no entry. Progress
        // stops at value_specified and the third step is not passed on to quest 2.
        assertEquals(Integer.valueOf(2), gameData.userData.questData.quest_progress.get(1));
        assertFalse(gameData.userData.questData.quest_progress.containsKey(2));
        assertEquals(List.of(1), check());

        QuestManager.questClear(gameData, 1);
        // 150 shells is the fresh game's 100 plus quest 1's reward_shell of 50. Xp goes from 0 to
        // 10.
        assertEquals(150, gameData.coreData.shell);
        assertEquals(10, gameData.coreData.xp);
        assertTrue(gameData.userData.questData.quest_complete.contains(1));
        assertEquals(List.of(), check());
        // Clearing quest 1 removes it from the open list and opens quest 3 through its
        // unlocked_quest_id of 1.
        assertEquals(List.of(2, 3, 5), ids(QuestManager.enableAllQuest(gameData)));

        QuestManager.progressQuestType8(gameData);
        assertEquals(Integer.valueOf(1), gameData.userData.questData.quest_progress.get(2));
        assertEquals(List.of(2), check());
        QuestManager.questClear(gameData, 2);
        QuestManager.progressQuestType8(gameData);
        assertEquals(List.of(3), check());
        QuestManager.questClear(gameData, 3);
        // Quest 3 adds 5 shells, from 150 to 155. Ruby stays at 100 because the holder drops the
        // ruby of a quest that rewards all three currencies.
        assertEquals(155, gameData.coreData.shell);
        assertEquals(100, gameData.coreData.ruby);

        QuestManager.questClear(gameData, 99); // unknown quest: nothing paid or marked
        assertEquals(155, gameData.coreData.shell);
        assertFalse(gameData.userData.questData.quest_complete.contains(99));
    }

    @Test
    public void tutorialAndLockedOrHiddenQuestsTakeNoProgress() {
        // Type-26 progress is skipped while tutorial_progress is 50 and recorded once it is 100.
        gameData.coreData.tutorial_progress = 50;
        QuestManager.progressQuestType26(gameData);
        assertFalse(gameData.userData.questData.quest_progress.containsKey(5));
        gameData.coreData.tutorial_progress = 100;
        QuestManager.progressQuestType26(gameData);
        assertEquals(Integer.valueOf(1), gameData.userData.questData.quest_progress.get(5));

        // Adding ids to quest_complete directly, without questClear, is enough to take those
        // quests out of progress and clear checks.
        gameData.userData.questData.quest_complete.add(1);
        gameData.userData.questData.quest_complete.add(2);
        gameData.userData.questData.quest_complete.add(3);
        QuestManager.progressQuestType8(gameData); // only the hidden quest 4 is left
        assertFalse(gameData.userData.questData.quest_progress.containsKey(4));
        assertEquals(List.of(), check());
    }
}
