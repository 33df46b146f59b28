/*
 * Builds the travel screen state from gameData. Characters at or above the RESIDENT threshold are
 * split into a team of up to three, drawn from the saved ids, and a bench. One destination model
 * is created per stored slot, and more slots are added as more explores unlock. Material items,
 * the travel event and the groke event are then refreshed; these steps pick among the
 * destinations, so they must run after initDestinationModels. Team edits stay in memory until
 * saveTeam writes the ids, and restoreTeam swaps the saved characters back in. Rewards use the
 * window's selected index and the current team.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.entity.staticdata.ExploreHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelEventLogic;
import com.quatera.moo.scene.travel.logic.TravelLogic;
import com.quatera.moo.scene.travel.logic.TravelReward;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TimeZone;

public class TravelModel {
    private final GameData gameData;
    private final TimeZone timeZone;
    public final Array<TravelCharacterModel> team = new Array<TravelCharacterModel>(true, 3, TravelCharacterModel.class);
    public final Array<TravelCharacterModel> rest = new Array<TravelCharacterModel>(true, 32, TravelCharacterModel.class);
    public final Array<TravelDestinationModel> destinations = new Array<TravelDestinationModel>(true, 8, TravelDestinationModel.class);
    public final TravelWindowModel window;
    /**
     * Every destination reads this flag through its override;
     * setAvailabilityOfRewardVideoForReloadDestination writes it.
     */
    private boolean canUseRewardVideoForReloadDestiation;

    public TravelModel(GameData gameData, boolean shouldUpdateAll, TimeZone timeZone) {
        this.gameData = gameData;
        this.timeZone = timeZone;
        initCharaModels(gameData);
        initDestinationModels(gameData, shouldUpdateAll);
        //旅人からの拾得物更新
        updateMaterialItems();
        //お留守番イベント更新
        initTravelEvent();
        //グロケ収穫祭更新
        initGrokeEvent();
        window = new TravelWindowModel(gameData);
    }

    private void initDestinationModels(GameData gameData, boolean updateAll) {
        int size = TravelDataManager.size(gameData);
        for (int i = 0; i < size; i++) {
            // The anonymous subclass sends the reward-video check to this model's flag. A stored
            // slot that is canceled but not waiting gets a fresh explore right away.
            TravelDestinationModel model = new TravelDestinationModel(gameData, i) {
                @Override
                public boolean canUseRewardVideoForReloadDestination() {
                    return TravelModel.this.canUseRewardVideoForReloadDestination();
                }
            };
            destinations.add(model);
            if (model.isCanceled() && !model.isWaiting()) {
                model.updateCanceled();
            }
        }

        int maxSize = TravelDataManager.MAX_DESTINATION_SIZE;
        // For example, 3 stored slots and 5 unlocked explores below the cap add 2 slots. If the
        // unlocked count is at or below the stored count, nothing is added.
        int availableSize = Math.min(maxSize, getUnlockedExplores(gameData).size);
        int slotsToAdd =availableSize - size;
        if (slotsToAdd <= 0) { return; }

        Logger.debug(String.format("Add %d new slot(s)", slotsToAdd));

        for (int i = 0; i < slotsToAdd; i++) {
            int newIndex = TravelDataManager.addNewTravelData(gameData);
            // A negative index stops adding, and the slots added so far are kept.
            if(newIndex < 0) {
                return;
            }
            TravelDestinationModel model = new TravelDestinationModel(gameData, newIndex){
                @Override
                public boolean canUseRewardVideoForReloadDestination() {
                    return TravelModel.this.canUseRewardVideoForReloadDestination();
                }
            };
            // With updateAll, new slots also get the tutorial rewrite.
            if (updateAll) {
                model.updateTutorial();
            } else {
                model.update();
            }
            destinations.add(model);
        }
    }

    /**
     * Characters below RESIDENT are skipped. Characters whose ids are saved join the team in
     * findAll order until it holds three; everyone else goes to the bench.
     */
    private void initCharaModels(GameData gameData) {
        final IntArray teamIds = TravelDataManager.getTeamIds(gameData);
        Array<Chara> charas = CharaHolder.INSTANCE.findAll();
        for (Chara chara : charas) {
            int progress = CollectionManager.getCharaProgress(gameData, chara.id);
            if (progress < CollectionManager.CharaStatus.RESIDENT.threshold) {
                continue;
            }
            TravelCharacterModel model = new TravelCharacterModel(gameData, chara);
            if (team.size < 3 && teamIds.contains(chara.id)) {
                team.add(model);
            } else {
                rest.add(model);
            }
        }

        // Reorders the team into the saved id order. Every team member's id is in teamIds, so
        // indexOf never returns -1 here.
        team.sort(new Comparator<TravelCharacterModel>() {
            @Override
            public int compare(TravelCharacterModel a, TravelCharacterModel b) {
                int indexA = teamIds.indexOf(a.chara.id);
                int indexB = teamIds.indexOf(b.chara.id);
                return indexA - indexB;
            }
        });
    }

    private static Array<Explore> getUnlockedExplores(GameData gameData) {
        Array<Explore> ret = new Array<Explore>(true, 32, Explore.class);
        Array<Explore> explores = ExploreHolder.INSTANCE.findAll();
        for (Explore explore : explores) {
            // An explore is available once the player's level reaches it; Nyoro island explores
            // also need the ship condition.
            if (explore.unlocked_lv <= gameData.coreData.lv && (!explore.isNyoroIsland() || AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(gameData))) {
                Logger.debug("availableExplore:" + explore.name_en);
                ret.add(explore);
            }
        }
        return ret;
    }

    public TravelMeetModel createMeetModel(int selectIndex, TravelReward travelReward) {
        return new TravelMeetModel(gameData, selectIndex, team, travelReward);
    }

    public TravelItemModel createItemModel(int selectIndex, TravelReward travelReward) {
        return new TravelItemModel(gameData, selectIndex, team, travelReward);
    }

    /**
     * Uses the team as it stands, unsaved changes included, with the window's selected index and
     * the current time.
     */
    public TravelReward determineReward() {
        Array<Chara> teamCharas = createTeamCharaEntities();
        final long serverTime = System.currentTimeMillis();
        return TravelLogic.createTravelReward(gameData, window.getIndex(), teamCharas, serverTime);
    }

    private Array<Chara> createTeamCharaEntities() {
        Array<Chara> ret = new Array<Chara>(false, 0, Chara.class);
        for (TravelCharacterModel teamModel : team) {
            ret.add(teamModel.chara);
        }
        return ret;
    }

    /**
     * Saves the team as ids in slot order; an empty team saves an empty list.
     */
    public void saveTeam() {
        IntArray newTeamIds = new IntArray(3);
        for (TravelCharacterModel teamModel : team) {
            Logger.debug("New team chara name:" + teamModel.chara.name_en);
            newTeamIds.add(teamModel.chara.id);
        }
        TravelDataManager.updateTeam(gameData, newTeamIds);
    }

    /**
     * For each saved position i, finds the character with that id and swaps it into team slot i,
     * searching the team first and then the bench. Only the characters move between models. Trace:
     * saved [5,7], team [7,9], 5 on the bench. At i=0 the team has no 5, so the bench 5 swaps with
     * slot 0. At i=1 the 7, now on the bench, swaps with the 9. The team ends as [5,7].
     * team.get(i) needs at least as many team entries as saved ids.
     */
    public void restoreTeam() {
        IntArray teamIds = TravelDataManager.getTeamIds(gameData);
        for (int i = 0; i < teamIds.size; i++) {
            int newTeamId = teamIds.get(i);
            TravelCharacterModel slotModel = team.get(i);
            findInTeamOrRest:
            {
                for (TravelCharacterModel teamModel : team) {
                    if (teamModel.chara.id == newTeamId) {
                        TravelCharacterModel.switchEntity(teamModel, slotModel);
                        // Leaves the labeled block, which skips the bench search once the id is
                        // found in the team.
                        break findInTeamOrRest;
                    }
                }
                for (TravelCharacterModel restModel : rest) {
                    if (restModel.chara.id == newTeamId) {
                        TravelCharacterModel.switchEntity(restModel, slotModel);
                        break;
                    }
                }
            }
        }
    }

    public TravelReward createTutorialReward() {
        Array<Chara> teamCharas = createTeamCharaEntities();
        return TravelLogic.createTutorialReward(gameData, window.getIndex(), teamCharas);
    }

    /**
     * Runs only when the room is unlocked and an update is due in timeZone. It resets the items,
     * then picks up to two active destinations at random, removing each pick so it is not chosen
     * twice.
     */
    private void updateMaterialItems() {
        if (!TravelLogic.isRoomUnlocked(gameData)) {
            return;
        }
        final long now = System.currentTimeMillis();
        if (!TravelLogic.isTimeToUpdateMaterialItems(gameData, timeZone, now)) {
            return;
        }

        TravelDataManager.resetMaterialItem(gameData, now);

        Array<TravelDestinationModel> targets = extractActiveDestinations();
        int size = Math.min(2, targets.size);
        for (int i = 0; i < size; i++) {
            TravelDestinationModel pickup = targets.random();
            Explore explore = TravelDataManager.getExplore(gameData, pickup.index);
            TravelDataManager.updateMaterialItemFirst(gameData, explore);
            targets.removeValue(pickup, true);
        }
    }

    private void initTravelEvent() {
        long now = System.currentTimeMillis();
        if (TravelEventLogic.shouldSetNewEvent(gameData, now)) {
            // libGDX Array.random returns null for an empty array, so the check below covers the
            // case with no active destination.
            TravelDestinationModel model = extractActiveDestinations().random();
            if (model == null) {
                return;
            }

            model.checkNewEvent();
        }
    }

    public void initGrokeEvent() {
        // The loop walks a copy, because the array is changed during the search. It removes only
        // the first Nyoro island destination found before the random pick. When no new groke is
        // due and cargo is disabled, the groke travel state is cleared instead.
        if (TravelEventLogic.shouldSetNewGroke(gameData)) {
            Array<TravelDestinationModel> destinations = extractActiveDestinations();
            TravelDestinationModel[] array = destinations.toArray();
            for (final TravelDestinationModel travelDestinationModel : array) {
                if (travelDestinationModel.getCurrentExplore().isNyoroIsland()) {
                    destinations.removeValue(travelDestinationModel, true);
                    break;
                }
            }
            TravelDestinationModel model = destinations.random();
            if (model == null) {
                return;
            }
            model.checkGrokeEvent();
        } else {
            if (!GrokeEventManager.isEnabledCargo(gameData)) {
                TravelDataManager.clearGrokeEventTravelState(gameData);
            }
        }
    }

    /**
     * Active means the slot has an explore; canceled slots, waiting or not, are left out.
     */
    private Array<TravelDestinationModel> extractActiveDestinations() {
        Array<TravelDestinationModel> destinations = new Array<TravelDestinationModel>(false, this.destinations.size, TravelDestinationModel.class);
        for (final TravelDestinationModel travelDestinationModel : this.destinations) {
            if (travelDestinationModel.isCanceled()) {
                continue;
            }
            destinations.add(travelDestinationModel);
        }
        return destinations;
    }
    public void setAvailabilityOfRewardVideoForReloadDestination(boolean availability) {
        canUseRewardVideoForReloadDestiation = availability;
    }

    public boolean canUseRewardVideoForReloadDestination() {
        return canUseRewardVideoForReloadDestiation;
    }
}
