/*
 * Works out how many of each stored decoration the player may recycle, and turns a chosen set of
 * decorations into roulette tickets. Three discriminators cover limited farm decos, home decos and
 * home backgrounds. Each one supplies a storage map, an eligibility test and an in-use count, and
 * the shared getRecyclableDecos combines these into an id-to-count map. recycle() adds each chosen
 * model's gauge value to the saved percentage and converts every full 100 into one ticket, keeping
 * the remainder. It then removes one stored unit per chosen model and marks the save data as
 * modified.
 */
package com.quatera.moo.scene.purchase.recycle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.RecycleHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoModel;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType;

import java.util.Map;

public class RecycleDataManager {
    /**
     * Farm decos qualify only when their shop entry exists and has an unlocked level of exactly
     * 999 or 1000. The in-use count adds placements on the farm and on the island.
     */
    private static final RecycleDiscriminator farmDecoRecycleDiscriminator=new RecycleDiscriminator() {
        @Override
        boolean canRecycle(final int decoId) {
            final Shop shop=ShopHolder.INSTANCE.findById(decoId);
            return shop!=null && (shop.unlocked_lv==999 || shop.unlocked_lv==1000);
        }

        @Override
        Map<Integer,Integer> getStoredDecos(final GameData gameData) {
            return gameData.userData.storage;
        }

        @Override
        int getBeingUsedDecoCount(final GameData gameData,final int decoId) {
            return UserDataManager.getFarmDecoCount(gameData,decoId)+UserDataManager.getNyoroIslandDecoCount(gameData,decoId);
        }
    };

    /**
     * Home decos qualify when their entry exists with a non-zero rarity. The in-use count is the
     * total owned minus what sits in storage.
     */
    private static final RecycleDiscriminator homeDecoRecycleDiscriminator=new RecycleDiscriminator() {
        @Override
        boolean canRecycle(final int decoId) {
            final Home home=HomeHolder.INSTANCE.findById(decoId);
            return home!=null && home.rarity!=0;
        }

        @Override
        Map<Integer,Integer> getStoredDecos(final GameData gameData) {
            return gameData.homeData.home_deco_storage;
        }

        @Override
        int getBeingUsedDecoCount(final GameData gameData,final int decoId) {
            return HomeDataManager.HomeDecoStrage.getAllCount(gameData,decoId)-HomeDataManager.HomeDecoStrage.getStorageCount(gameData,decoId);
        }
    };

    /**
     * Same rule as home decos, applied to home backgrounds and their own storage map.
     */
    private static final RecycleDiscriminator homeBgDecoRecycleDiscriminator=new RecycleDiscriminator() {
        @Override
        boolean canRecycle(final int decoId) {
            final HomeBg homeBg=HomeBgHolder.INSTANCE.findById(decoId);
            return homeBg!=null && homeBg.rarity!=0;
        }

        @Override
        Map<Integer,Integer> getStoredDecos(final GameData gameData) {
            return gameData.homeData.home_bg_storage;
        }

        @Override
        int getBeingUsedDecoCount(final GameData gameData,final int decoId) {
            return HomeDataManager.HomeBgStrage.getAllCount(gameData,decoId)-HomeDataManager.HomeBgStrage.getStorageCount(gameData,decoId);
        }
    };

    private RecycleDataManager() {
    }

    /**
     * Each of these three getters returns a freshly built map. Only ids that pass the
     * discriminator's eligibility test appear in it, and some of those may map to zero.
     */
    public static IntIntMap getRecyclableLimitDecos(GameData gameData) {
        return farmDecoRecycleDiscriminator.getRecyclableDecos(gameData);
    }

    public static IntIntMap getRecyclableHomeDecos(GameData gameData) {
        return homeDecoRecycleDiscriminator.getRecyclableDecos(gameData);
    }

    public static IntIntMap getRecyclableHomeBgDecos(GameData gameData) {
        return homeBgDecoRecycleDiscriminator.getRecyclableDecos(gameData);
    }

    /**
     * Sums the saved gauge and every model's contribution. For example, a saved 40 plus models
     * worth 30, 50 and 60 gives 180. The models themselves are not changed.
     */
    public static int getRecyclePercentage(GameData gamedata, Array<RecyclableDecoModel> recycleDecoModels) {
        int percentage = gamedata.userData.recycle_data.recycle_percentage;
        for (RecyclableDecoModel decoModel : recycleDecoModels) {
            percentage += decoModel.getRecycleGagePercentage();
        }
        return percentage;
    }

    /**
     * Looks up the gauge value for a deco type and rarity pair. Any NullPointerException raised
     * during the lookup or the field read is rethrown as an IllegalArgumentException that wraps
     * it.
     */
    public static int calcDecoPercentage(int type,int rarity) {
        try {
            return RecycleHolder.INSTANCE.findByDecoTypeAndRarity(type,rarity).recycle_ber;
        } catch (NullPointerException e){
            //強制例外
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A negative input throws. Otherwise the result is integer division by 100, the same value as
     * TICKET_PER_PERCENTAGE, so 180 gives 1 ticket and 250 gives 2.
     */
    public static int calcNumberOfTicketsFromPercentage(int percentage) {
        if (percentage < 0) {
            throw new IllegalArgumentException();
        }
        return percentage / 100;
    }

    public static final int TICKET_PER_PERCENTAGE = 100;

    /**
     * Returns the number of roulette tickets granted, which can be 0.
     */
    public static int recycle(GameData gamedata, Array<RecyclableDecoModel> recycleDecoModels) {
        int allRecyclePercentage = getRecyclePercentage(gamedata, recycleDecoModels);
        final int numberOfRouletteTickets = calcNumberOfTicketsFromPercentage(allRecyclePercentage);
        // Only the leftover below 100 is saved back. In the 180 example, 1 ticket is granted and
        // 80 remains for the next recycle.
        gamedata.userData.recycle_data.recycle_percentage = allRecyclePercentage % TICKET_PER_PERCENTAGE;
        if (numberOfRouletteTickets >= 1) {
            UserDataManager.addTicket(gamedata, TicketType.roulette, numberOfRouletteTickets,
                    new ApiCause(ApiCause.CauseType.RECYCLE, ""));
        }
        // Each model removes one unit, so two models with the same id remove two. This runs after
        // the tickets are granted and only touches the storage that matches the model's type.
        for (RecyclableDecoModel decoModel : recycleDecoModels) {
            if (decoModel.type==RecyclableDecoType.LIMIT) {
                UserDataManager.addStorage(gamedata,decoModel.id,-1);
            }else if (decoModel.type==RecyclableDecoType.HOME_DECO) {
                HomeDataManager.HomeDecoStrage.addStorage(gamedata,decoModel.id,-1);
            }else if (decoModel.type == RecyclableDecoType.HOME_BG) {
                HomeDataManager.HomeBgStrage.addStorage(gamedata,decoModel.id,-1);
            }
        }
        // Flags the session so the changed tickets, gauge and storage are treated as modified save
        // data.
        gamedata.sessionData.isModifySaveData = true;

        return numberOfRouletteTickets;
    }

    public static boolean hasNotFinishedRecycleTutorial(final GameData gamedata) {
        // リサイクルのチュートリアルのストーリー
        final int recycleTutorialStoryId = 33;
        // The tutorial counts as finished only when progress for that story is exactly 100. Any
        // other value returns true.
        return UserDataManager.getStoryProgress(gamedata, recycleTutorialStoryId) != 100;
    }

    /**
     * Template shared by the three deco kinds. Subclasses say where stored counts live, which ids
     * qualify, and how many are placed. getRecyclableDecos walks the storage map and applies
     * getRecyclableDecoCount to each qualifying entry.
     */
    private abstract static class RecycleDiscriminator {
        public IntIntMap getRecyclableDecos(final GameData gameData) {
            final IntIntMap recyclableDecos = new IntIntMap();
            // Ids that fail canRecycle are left out of the result entirely, rather than being
            // stored with a count of zero.
            for (final Map.Entry<Integer, Integer> e : getStoredDecos(gameData).entrySet()) {
                final int decoId = e.getKey();
                if (canRecycle(decoId)) {
                    final int storagedAndBehindCount = e.getValue();
                    int beingUsedDecoCount = getBeingUsedDecoCount(gameData, decoId);
                    final int recyclableCount = getRecyclableDecoCount(storagedAndBehindCount, beingUsedDecoCount);
                    recyclableDecos.put(decoId, recyclableCount);
                }
            }
            return recyclableDecos;
        }

        /**
         * When no copy is in use, one stored copy is always held back so the player keeps at least
         * one. For example, 3 stored with 0 in use gives 2, and 3 stored with 1 in use gives 3.
         * Any stored count below 1 gives 0.
         */
        private static int getRecyclableDecoCount(final int storagedAndBehindCount, final int beingUsedCount) {
            if (storagedAndBehindCount < 1) {
                return 0;
            } else if (beingUsedCount == 0) {
                // 使用中のものがなければ1つは残す
                return storagedAndBehindCount - 1;
            } else {
                return storagedAndBehindCount;
            }
        }

        abstract boolean canRecycle(final int decoId);
        abstract Map<Integer, Integer> getStoredDecos(final GameData gameData);
        abstract int getBeingUsedDecoCount(final GameData gameData, final int decoId);
    }
}
