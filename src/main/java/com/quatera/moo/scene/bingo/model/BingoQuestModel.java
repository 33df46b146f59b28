/*
 * Wraps one bingo cell's quest data, its position on the sheet, its sheet template id and a flag
 * for whether it belongs to the current week, so views can read the quest without touching raw
 * entities. Name and hint are looked up from the static quest definition matching the data's id.
 * The square id is resolved from the template's list at this cell's index. Observers registered
 * here are told when the quest is reloaded, and the sheet model triggers that after it reloads a
 * cell.
 */
package com.quatera.moo.scene.bingo.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.BingoQuestData;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.BingoQuestHolder;
import com.quatera.moo.entity.staticdata.BingoTemplateHolder;

public class BingoQuestModel {
    private final BingoQuestData questData;
    private final boolean currentWeek;
    private final boolean freeCell;
    private final int index;
    private final int templateId;
    private final Array<BingoQuestModelObserver> observers;

    public BingoQuestModel(final BingoQuestData questData, final boolean currentWeek, final int index, final int templateId) {
        this.questData = questData;
        this.currentWeek = currentWeek;
        // Only the cell at position 12 is flagged free; every other index yields false.
        freeCell = (index == 12);
        this.index = index;
        this.templateId = templateId;
        observers = new Array<>();
    }

    public boolean isCurrentWeek() {
        return currentWeek;
    }

    public boolean isFreeCell() {
        return freeCell;
    }

    public boolean hasCleared() {
        return questData.hasCleared();
    }

    public boolean hasBeenPunched() {
        return questData.hasBeenPunched();
    }

    public String getName(final Lang lang) {
        return getBingoQuest().getName(lang, questData);
    }

    /**
     * The static definition is looked up by id on each call rather than cached, so it always
     * matches the id currently in questData.
     */
    private BingoQuest getBingoQuest() {
        return BingoQuestHolder.INSTANCE.findById(questData.id);
    }

    public String getHint(final Lang lang) {
        return getBingoQuest().getHint(lang, questData);
    }

    public int getRequiredCount() {
        return questData.required_count;
    }

    public int getCount() {
        return questData.count;
    }

    public int getSquareId() {
        // The square id is the element at this cell's index in the list for the template, so index
        // must be a valid position in that list.
        return BingoTemplateHolder.INSTANCE.findByTemplateId(templateId).get(index);
    }

    public BingoQuestData.BingoQuestState getBingoQuestState() {
        return questData.state;
    }

    public void notifyObserversOfQuestReload() {
        // Observers are called in the order they were added.
        for (final BingoQuestModelObserver observer : observers) {
            observer.updateForReload();
        }
    }

    public void addObserver(final BingoQuestModelObserver observer) {
        // The true flag compares by identity, so adding the same instance twice is ignored, while
        // two distinct but equal observers are both kept.
        if (observers.contains(observer, true)) {
            return;
        }
        observers.add(observer);
    }

    public void removeObserver(final BingoQuestModelObserver observer) {
        // Removes the first entry identical to the argument; an observer that was never added
        // leaves the list unchanged.
        observers.removeValue(observer, true);
    }

    @Override
    public String toString() {
        return "BingoQuestModel {" +
                "questData=" + questData +
                ", currentWeek=" + currentWeek +
                ", freeCell=" + freeCell +
                ", index=" + index +
                ", templateId=" + templateId +
                '}';
    }

    public interface BingoQuestModelObserver {
        void updateForReload();
    }
}
