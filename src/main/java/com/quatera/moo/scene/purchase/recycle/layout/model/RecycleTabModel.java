/*
 * Holds the state behind the recycle tab. It keeps one list of recyclable decoration models per
 * category, built from RecycleDataManager on first request and cached. It also keeps a selection
 * of up to ten of those instances, matched by reference. The bar and ticket preview are computed
 * from the current selection. Recycling passes the selection to RecycleDataManager, then removes
 * the recycled instances from the cached lists.
 */
package com.quatera.moo.scene.purchase.recycle.layout.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.scene.purchase.recycle.RecycleDataManager;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoModel;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType.RecyclableDecoTypeCategory;

public class RecycleTabModel {
    private static final int MAX_SELECTABLE_COUNT = 10;
    /**
     * Filled on the first request for each category and kept afterwards; after a recycle, entries
     * are trimmed in place rather than rebuilt.
     */
    private final ObjectMap<RecyclableDecoTypeCategory, Array<RecyclableDecoModel>> recyclableDecoLists;
    private final Array<RecyclableDecoModel> selectingDecos;
    private GameData gameData;

    public RecycleTabModel(GameData gameData) {
        this.gameData = gameData;
        recyclableDecoLists = new ObjectMap<>();
        selectingDecos = new Array<>();
    }

    /**
     * Later calls return the same cached, mutable array. HOME merges home decos followed by home
     * background decos into one list. Any other category is logged and returns null without being
     * cached.
     */
    public Array<RecyclableDecoModel> getRecyclableDecos(RecyclableDecoTypeCategory type) {
        Array<RecyclableDecoModel> decoModels = recyclableDecoLists.get(type);
        if (decoModels != null) return decoModels;

        if (type == RecyclableDecoTypeCategory.FARM) {
            decoModels = toDecoModels(RecycleDataManager.getRecyclableLimitDecos(gameData),
                    RecyclableDecoType.LIMIT);
            recyclableDecoLists.put(type, decoModels);
        } else if (type == RecyclableDecoTypeCategory.HOME) {
            decoModels = toDecoModels(RecycleDataManager.getRecyclableHomeDecos(gameData),
                    RecyclableDecoType.HOME_DECO);
            Array<RecyclableDecoModel> addendumModels =
                    toDecoModels(RecycleDataManager.getRecyclableHomeBgDecos(gameData),
                            RecyclableDecoType.HOME_BG);
            for (RecyclableDecoModel addendumModel : addendumModels) {
                decoModels.add(addendumModel);
            }
            recyclableDecoLists.put(type, decoModels);
        } else {
            Logger.debug("Recycle: tried to get illegal type decos");
            return null;
        }
        return decoModels;
    }

    /**
     * Expands each id-to-count entry into that many separate models, so each owned copy can be
     * selected on its own. For example, id 7 with count 3 gives three models with id 7, and a
     * count of zero adds none.
     */
    private static Array<RecyclableDecoModel> toDecoModels(IntIntMap decos,
            RecyclableDecoType type) {
        Array<RecyclableDecoModel> result = new Array<>();
        for (IntIntMap.Entry deco : decos.entries()) {
            for (int i = 0; i < deco.value; i++) {
                result.add(new RecyclableDecoModel(type, deco.key));
            }
        }
        return result;
    }

    public Array<RecyclableDecoModel> getSelectingDecos() {
        // Returns a copy, so callers can iterate over it while the selection changes.
        return new Array<RecyclableDecoModel>(selectingDecos);
    }

    /**
     * Ignored when ten entries are already selected or this exact instance is already in the
     * selection. Comparison is by reference, so two models with the same id count as separate
     * picks.
     */
    public void addSelectingDeco(RecyclableDecoModel selectingDeco) {
        if (!canIncreaseSelectingDeco()) return;
        if (selectingDecos.contains(selectingDeco, true)) return;

        selectingDecos.add(selectingDeco);
    }

    public boolean canIncreaseSelectingDeco() {
        return selectingDecos.size < MAX_SELECTABLE_COUNT;
    }

    public void removeSelectingDeco(RecyclableDecoModel selectingDeco) {
        selectingDecos.removeValue(selectingDeco, true);
    }

    public void clearSelectingDecos() {
        selectingDecos.clear();
    }

    public int getRecycleBarPercentage() {
        return RecycleDataManager.getRecyclePercentage(gameData, selectingDecos);
    }

    public int getCurrentRecycleResult() {
        int recyclePercentage = RecycleDataManager.getRecyclePercentage(gameData, selectingDecos);
        return RecycleDataManager.calcNumberOfTicketsFromPercentage(recyclePercentage);
    }

    /**
     * Recycle runs before the clear because it reads the selection. Each recycled instance is then
     * removed by reference from every cached list, so the tab shows what remains without a
     * rebuild. Returns the value from RecycleDataManager.recycle.
     */
    public int recycleSelectingDecos() {
        int result = RecycleDataManager.recycle(gameData, selectingDecos);
        for (RecyclableDecoModel recycledDeco : selectingDecos) {
            for (Array<RecyclableDecoModel> decoList : recyclableDecoLists.values()) {
                decoList.removeValue(recycledDeco, true);
            }
        }
        selectingDecos.clear();
        return result;
    }

    public boolean hasNotFinishedRecycleTutorial() {
        return RecycleDataManager.hasNotFinishedRecycleTutorial(gameData);
    }

    public int getTicketPerPercentage() {
        return 100;
    }
}
