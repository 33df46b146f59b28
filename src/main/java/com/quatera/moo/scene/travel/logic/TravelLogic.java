/*
 * Computes what a finished travel (explore) gives the player. createTravelReward fills a
 * TravelReward builder with shell and xp derived from the summed base value of the destination's
 * required items, plus event points, a material item and a dinner-item bonus. It then grants at
 * most one further reward, tried in this order: letter character, random character meeting,
 * expansion item, egg, island expansion, single ruby. Most random gates are per-mille rolls of
 * MathUtils.random(0, 999) against per-destination chances. Static data comes from the ItemHolder,
 * CharaHolder and SettingHolder singletons, and player state from GameData. Event-related bonuses
 * are delegated to TravelEventLogic.
 */
package com.quatera.moo.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_create.HomeCreateLogic;

import java.util.Comparator;
import java.util.TimeZone;

public class TravelLogic {
    /**
     * Per-mille: 50 of 1000, so 5% of egg rewards are drawn from the golden egg pool.
     */
    final static int GOLDEN_EGG_PERMILLAGE = 50;
    final static private int UNLOCK_TYPE_ADVENTURE = 1;

    private static final int BG_WATER = 11;
    private static final int BG_MOUNTAIN = 12;
    private static final int BG_BUILDING = 13;
    private static final int BG_GRASS = 14;
    private static final int BG_NYORO_ISLAND = 15;

    private TravelLogic() {}

    /**
     * Only water, mountain and Nyoro island types get their own atlases; every other type uses
     * TRAVEL_BG1.
     */
    public static ResourceManager.TextureAtlasSet getBgAtlasName(Explore explore) {
        switch (explore.type) {
            case BG_WATER:
                return ResourceManager.TextureAtlasSet.TRAVEL_BG2;
            case BG_MOUNTAIN:
                return ResourceManager.TextureAtlasSet.TRAVEL_BG3;
            case BG_NYORO_ISLAND:
                return ResourceManager.TextureAtlasSet.TRAVEL_BG6;
        }
        return ResourceManager.TextureAtlasSet.TRAVEL_BG1;
    }

    /**
     * Shell takes (200 − xp_range)% of the base sum while xp takes xp_range%. For example, sum 300
     * with xp_range 40 gives shell 480 and xp 120, truncated after the float multiply.
     */
    private static int calcBaseShell(final GameData gameData, final int explore_index) {
        final int sum = calcBaseSum(gameData, explore_index);
        final Explore explore = TravelDataManager.getExplore(gameData, explore_index);
        return (int) (sum * (200 - explore.xp_range) / 100f);
    }

    /**
     * The event and beginner percentages are summed and applied once, rounding the bonus up. For
     * example, base 45 with 30% gives 1350, so 13.5 rounds to 14, for a total of 59.
     */
    public static int calcShell(final GameData gameData, final int explore_index) {
        final int baseShell = calcBaseShell(gameData, explore_index);

        int additionalPercent = 0;

        // イベントボーナス
        if (TravelEventLogic.hasShellEvent(gameData, explore_index)) {
            additionalPercent += gameData.sessionData.eventData.scaleFactor;
        }

        // 初心者ボーナス
        if (canWinShellBeginnerBonus(gameData)) {
            additionalPercent += SettingHolder.INSTANCE.getSetting().beginner_bonus_shell;
        }

        if (additionalPercent == 0) {
            return baseShell;
        }

        final int bonusTimes100 = baseShell * additionalPercent;
        return baseShell + ((bonusTimes100 % 100 > 0) ? (bonusTimes100 / 100 + 1) : (bonusTimes100 / 100));
    }

    private static int calcBaseXp(final GameData gameData, final int explore_index) {
        final int sum = calcBaseSum(gameData, explore_index);
        final Explore explore = TravelDataManager.getExplore(gameData, explore_index);
        return (int) (sum * explore.xp_range / 100f);
    }

    public static int calcXp(final GameData gameData, final int explore_index) {
        // ルビーイベント中は無償EXP無し
        final boolean isRubyEvent = TravelEventLogic.hasRubyEvent(gameData, explore_index);
        if (isRubyEvent) {
            return 0;
        }

        int base = calcBaseXp(gameData, explore_index);

        if (canWinXpBeginnerBonus(gameData)) {
            // The beginner bonus is rounded up the same way. For example, base 7 at 50% gives 350,
            // so 3.5 rounds to 4, for a total of 11.
            final int bonusTimes100 = base * SettingHolder.INSTANCE.getSetting().beginner_bonus_xp;
            base += (bonusTimes100 % 100 > 0) ? (bonusTimes100 / 100 + 1) : (bonusTimes100 / 100);
        }
        return base;
    }

    /**
     * Sums base_value × required amount over each required item of the destination. Both shell and
     * xp are derived from this sum, as are event points.
     */
    static int calcBaseSum(final GameData gameData, final int explore_index) {
        int sum = 0;
        for (final IntIntMap.Entry entry : TravelDataManager.getRequired(gameData, explore_index)) {
            final Item item = ItemHolder.INSTANCE.findById(entry.key);
            sum += item.base_value * entry.value;
        }
        return sum;
    }

    public static TravelReward createTravelReward(final GameData gameData, final int explore_index, final Array<Chara> charaInTown, final long timeMillis) {
        final TravelReward.TravelRewardBuilder builder = new TravelReward.TravelRewardBuilder();

        // Shell, xp and event points are always set. The early returns below only stop further
        // extra rewards from being added.
        builder.shell = calcShell(gameData, explore_index);
        builder.xp = calcXp(gameData, explore_index);
        builder.eventPoint = TravelEventLogic.calcEventPoint(gameData, explore_index, timeMillis);
        final Explore explore = TravelDataManager.getExplore(gameData, explore_index);

        if (canGetMaterialItem(gameData, explore)) {
            builder.material = gameData.userData.travel_data.rewardMaterialItem.get(explore.id);
        }

        if (canGetDinnerItemBonus(charaInTown, explore)) {
            // Doubles whatever default amount the builder starts with when the destination's bonus
            // character is in town.
            builder.dinnerItemAmount *= 2;
        }

        if (!explore.isNyoroIsland()) {
            // The letter character from travel_data is the preferred meeting. The null checks
            // below treat a missing one as no meeting, and Nyoro island never sets one here.
            builder.meet = CharaHolder.INSTANCE.findById(gameData.userData.travel_data.letter_chara);
        }

        // At the ruby event destination with no letter character, the reward ends here, so no
        // random meeting, item, egg or ruby roll happens.
        if (TravelEventLogic.hasRubyEvent(gameData, explore_index)) {
            builder.ruby = gameData.sessionData.eventData.amount;

            if (builder.meet == null) {
                return builder.getResult();
            }
        }

        if (builder.meet != null) {
            int ratio = SettingHolder.INSTANCE.getSetting().explore_mail_heart_ratio;
            // Letter progress is scaled per-mille and rounded up. For example, a roll of 7 with
            // ratio 1500 gives 10500, so 10 remainder 500 becomes 11.
            int base = calcProgressAmount(builder.meet) * ratio;
            builder.progressAmount = base / 1000;
            if ((base % 1000) > 0) {
                builder.progressAmount += 1;
            }

            builder.progressAmountEvent = calcProgressAmountEvent(gameData, builder.meet, builder.progressAmount, timeMillis);
            return builder.getResult();
        }

        // A random meeting is tried only when no letter character was set, and never on Nyoro
        // island. Unlike a letter meeting, its progress is not scaled by the ratio.
        if (!explore.isNyoroIsland()) {
            builder.meet = meet(gameData, explore, charaInTown);
            if (builder.meet != null) {
                builder.progressAmount = calcProgressAmount(builder.meet);
                builder.progressAmountEvent = calcProgressAmountEvent(gameData, builder.meet, builder.progressAmount, timeMillis);
                return builder.getResult();
            }
        }

        // Each remaining reward is a separate per-mille roll in priority order, and the first
        // success ends the reward.
        if (canGetExpansionItem(explore)) {
            builder.expansion = ItemHolder.INSTANCE.findByType(Item.ItemType.EXPANSION).random().id;
            return builder.getResult();
        }

        if (canGetEgg(explore)) {
            final Item item;
            if (canGetGoldenEgg()) {
                item = ItemHolder.INSTANCE.findByType(Item.ItemType.GOLDEN_EGG).random();
            } else {
                item = ItemHolder.INSTANCE.findByType(Item.ItemType.EGG).random();
            }
            builder.egg = item.id;
            return builder.getResult();
        }

        // The island expansion roll happens only when the player can reach Nyoro island by ship,
        // as checked by canGetNyoroIslandExpansionItem.
        final boolean canGoToNyoroIslandByShip = AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(gameData);
        if (canGetNyoroIslandExpansionItem(explore, canGoToNyoroIslandByShip)) {
            builder.islandExpansion = ItemHolder.INSTANCE.findByType(Item.ItemType.ISLAND_EXPANSION).random().id;
            return builder.getResult();
        }

        if (builder.ruby == 0 && canGetRuby(explore)) {
            builder.ruby = 1;
        }

        return builder.getResult();
    }

    /**
     * The heart-up event adds ceil(progressAmount × scaleFactor / 100). For example, 11 with a
     * scale of 50 gives 550, so 6.
     */
    static int calcProgressAmountEvent(final GameData gameData, final Chara chara, final int progressAmount, final long timeMillis) {
        if(!TravelEventLogic.isHeartUpTarget(gameData, chara, timeMillis)) {
            return 0;
        }

        final int base = progressAmount * gameData.sessionData.eventData.scaleFactor;
        final int add = (base % 100 > 0) ? (base / 100 + 1) : (base / 100);
        return add;
    }

    /**
     * 探索で出会うキャラクターを抽選する。<br>
     * 出会えるキャラがいない場合はnullとなる。<br>
     * @param gameData
     * @param explore
     * @param charaInTown
     * @return
     */
    static Chara meet(final GameData gameData, final Explore explore, final Array<Chara> charaInTown) {
        final Array<Chara> meetCharaArray = extractMeetCharas(gameData);
        if(meetCharaArray.size <= 0) {
            return null;
        }

        // The meeting multiplier is 1000 unless the destination's bonus character is in town, in
        // which case explore_chara_bonus_ratio replaces it for every candidate.
        int random = 1000;
        for (final Chara chara : charaInTown) {
            if (chara.id == explore.bonus_character_id_to_meet) {
                random = SettingHolder.INSTANCE.getSetting().explore_chara_bonus_ratio;
                break;
            }
        }

        final Array<Chara> charaArray = new Array<>(false, meetCharaArray.size, Chara.class);
        for (final Chara chara : meetCharaArray) {
            if (canMeet(gameData, chara, random)) {
                charaArray.add(chara);
            }
        }

        // At least one candidate must pass its roll before any meeting happens, even in process
        // type 1.
        if(charaArray.size == 0) {
            return null;
        }

        if(getProcessType(gameData, explore) == 1) {
            final Chara character = selectMinimumOrderChara(meetCharaArray); // 出会えるキャラ全体から登場順が最小のキャラを選ぶ
            return character;
        } else {
            // If the selected process type is anything other than 1, the meeting is an unweighted
            // random pick among the candidates that passed.
            return charaArray.random();
        }
    }

    private static boolean canMeet(final GameData gameData, final Chara chara, final int random) {
        // A character whose missed-meeting count reaches character_meet_safety_line always passes,
        // skipping the roll.
        final int count = TravelDataManager.getNotMeetCount(gameData, chara.id); // 会えていない回数を取得
        if (count >= chara.character_meet_safety_line) {
            return true;
        }

        // encounter_rate × multiplier is out of 1,000,000. For example, rate 50 × 1000 gives
        // 50000, a 5% chance.
        final int dice = chara.encounter_rate * random;
        return MathUtils.random(0, 999_999) < dice;
    }

    static boolean canGetDinnerItemBonus(final Array<Chara> charaInTown, final Explore explore) {
        for (final Chara chara : charaInTown) {
            if (chara.id == explore.bonus_character_id_for_item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Candidates must be unlocked, must not be adventure characters still waiting for help, and
     * must have FRIEND status.
     */
    public static Array<Chara> extractMeetCharas(final GameData gameData) {
        final Array<Chara> meetCharaArray = new Array<>(false, 8, Chara.class);

        // 助けを求めていない、友達状態のキャラを抽出
        for (final Chara chara : selectUnlockedCharas(gameData)) {
            if (needHelp(gameData, chara)) {
                continue;
            }

            if (CollectionManager.getCharaStatus(gameData, chara.id) != CollectionManager.CharaStatus.FRIEND) {
                continue;
            }

            meetCharaArray.add(chara);
        }
        return meetCharaArray;
    }

    private static Iterable<Chara> selectUnlockedCharas(final GameData gameData) {
        return CharaHolder.INSTANCE.findAll().select(new com.badlogic.gdx.utils.Predicate<Chara>() {
            @Override
            public boolean evaluate(Chara chara) {
                // Characters with enable_flag 0 are never candidates. Otherwise a character
                // unlocks once its unlock_lv is at or below the player level.
                if(chara.enable_flag == 0) {
                    return false;
                }
                return chara.unlock_lv <= gameData.coreData.lv;
            }
        });
    }

    private static boolean needHelp(final GameData gameData, final Chara chara) {
        // Only adventure-unlocked characters can need help, and they do while their collection
        // progress is 0 or less.
        if(chara.unlock_type != UNLOCK_TYPE_ADVENTURE) {
            return false;
        }
        int progress = CollectionManager.getCharaProgress(gameData, chara.id);
        if(progress <= 0) {
            return true;
        }
        return false;
    }

    public static Array<Chara> extractLetterCharas(final GameData gameData) {
        final Array<Chara> meetCharaArray = new Array<Chara>(false, 8, Chara.class);

        // 進行度が1以上で訪問者に満たないキャラを抽出
        for (final Chara chara : selectUnlockedCharas(gameData)) {

            final int charaProgress = CollectionManager.getCharaProgress(gameData, chara.id);
            if (charaProgress > 0 && charaProgress < CollectionManager.CharaStatus.VISITOR.threshold) {
                meetCharaArray.add(chara);
            }
        }
        return meetCharaArray;
    }

    static int calcProgressAmount(final Chara chara) {
        // The amount is drawn from add_heart1_min to add_heart1_max, both inclusive.
        return MathUtils.random(chara.add_heart1_min, chara.add_heart1_max);
    }

    static boolean canGetExpansionItem(final Explore explore) {
        // A chance of 25 passes for rolls 0–24, which is 2.5%.
        final int ratio = MathUtils.random(0, 999);
        return ratio < explore.reward_chance_expansion_item;
    }

    static boolean canGetEgg(final Explore explore) {
        final int ratio = MathUtils.random(0, 999);
        return ratio < explore.reward_chance_egg;
    }

    static boolean canGetGoldenEgg() {
        final int ratio = MathUtils.random(0, 999);
        return ratio < GOLDEN_EGG_PERMILLAGE;
    }

    static boolean canGetRuby(final Explore explore) {
        final int ratio = MathUtils.random(0, 999);
        return ratio < explore.reward_chance_ruby;
    }

    /**
     * Unlike createTravelReward, this grants no event points or extra items. It always meets the
     * first meetable character, so at least one must exist.
     */
    public static TravelReward createTutorialReward(final GameData gameData, final int explore_index, final Array<Chara> charaInTown) {
        final TravelReward.TravelRewardBuilder builder = new TravelReward.TravelRewardBuilder();

        builder.shell = calcShell(gameData, explore_index);
        builder.xp = calcXp(gameData, explore_index);
        final Explore explore = TravelDataManager.getExplore(gameData, explore_index);

        if (canGetMaterialItem(gameData, explore)) {
            builder.material = gameData.userData.travel_data.rewardMaterialItem.get(explore.id);
        }

        if (canGetDinnerItemBonus(charaInTown, explore)) {
            builder.dinnerItemAmount *= 2;
        }

        builder.meet = extractMeetCharas(gameData).first();
        builder.progressAmount = calcProgressAmount(builder.meet);

        return builder.getResult();
    }

    private static int getProcessType(GameData gameData, Explore explore) {
        // process_select is cycled by the destination's meet count. For example, length 3 with
        // count 7 uses index 1.
        int tmpMeetCount = TravelDataManager.getExploreMeetCount(gameData, explore); // 探索回数を取得
        tmpMeetCount %= explore.process_select.length;
        return explore.process_select[tmpMeetCount];
    }

    private static Chara selectMinimumOrderChara(Array<Chara> charaArray) {
        // selectRanked with rank 1 returns the character with the smallest character_orders.
        return charaArray.selectRanked(new Comparator<Chara>() {
            @Override
            public int compare(Chara o1, Chara o2) {
                return o1.character_orders - o2.character_orders;
            }
        }, 1);
    }

    public static Item selectMaterialItem(Explore explore) {
        final int[] count = new int[3];
        count[0] = explore.create_item1_amount;
        count[1] = explore.create_item2_amount;
        count[2] = explore.create_item3_amount;

        int random = 0;
        for (int i = 0; i < 3; i++) {
            random += count[i];
        }

        // This is a weighted pick over the three item slots: the roll runs from 0 to the total
        // inclusive, and the loop subtracts each slot's amount until a slot covers the remainder.
        // For example, amounts 2, 0, 3 with a roll of 4 skip slot 1 (remainder 2), skip the empty
        // slot 2, and pick slot 3.
        random = MathUtils.random(0, random);
        for (int i = 0; i < 3; i++) {
            if (count[i] <= 0) {
                continue;
            }

            if (count[i] >= random) {
                switch (i + 1) {
                    case 1:
                        return ItemHolder.INSTANCE.findById(explore.create_item1_id);
                    case 2:
                        return ItemHolder.INSTANCE.findById(explore.create_item2_id);
                    case 3:
                        return ItemHolder.INSTANCE.findById(explore.create_item3_id);
                    default:
                        return new Item();
                }
            }

            random -= count[i];
        }

        // This is reached when every amount is 0, and returns an empty Item rather than null.
        return new Item();
    }

    public static boolean isRoomUnlocked(GameData gameData) {
        // Rooms unlock only after the home tutorial story reaches 100 and the level reaches
        // room_unlock_lv.
        if(UserDataManager.getStoryProgress(gameData, HomeScene.HOME_TUTORIAL_STORY_ID) < 100) {
            return false;
        }

        return gameData.coreData.lv >= SettingHolder.INSTANCE.getSetting().room_unlock_lv;
    }

    public static boolean canGetMaterialItem(GameData gameData, Explore explore) {
        if(!isRoomUnlocked(gameData)) {
            return false;
        }

        // A material reward needs an entry for this destination in rewardMaterialItem, the same
        // map createTravelReward reads its item from.
        if(!gameData.userData.travel_data.rewardMaterialItem.containsKey(explore.id)) {
            return false;
        }
        return true;
    }

    static boolean canGetNyoroIslandExpansionItem(final Explore explore, final boolean canGoToNyoroIslandByShipOnFarm) {
        // The ship check comes first, so no random roll is made when the island is unreachable.
        return canGoToNyoroIslandByShipOnFarm && MathUtils.random(0, 999) < explore.reward_chance_mandril;
    }


    public static boolean isTimeToUpdateMaterialItems(GameData gameData, TimeZone timeZone, long currentMillis) {
        // The stored last-update time is passed with the time zone to HomeCreateLogic.checkNextDay
        // to decide whether material rewards are due for refresh.
        return HomeCreateLogic.checkNextDay(timeZone, gameData.userData.travel_data.update_material_reward_item_millis, currentMillis);
    }

    public static boolean canWinBeginnerBonus(GameData gameData) {
        return canWinShellBeginnerBonus(gameData) || canWinXpBeginnerBonus(gameData);
    }

    public static boolean canWinShellBeginnerBonus(GameData gameData) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        // The beginner shell bonus applies while the level is at or below beginner_level and the
        // configured percentage is non-zero; the xp version below follows the same rule.
        if (gameData.coreData.lv > setting.beginner_level) {
            return false;
        }

        if (setting.beginner_bonus_shell == 0) {
            return false;
        }
        return true;
    }

    public static boolean canWinXpBeginnerBonus(GameData gameData) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        if (gameData.coreData.lv > setting.beginner_level) {
            return false;
        }

        if (setting.beginner_bonus_xp == 0) {
            return false;
        }
        return true;
    }
}
