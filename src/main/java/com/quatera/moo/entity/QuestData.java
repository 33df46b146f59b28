/*
 * Tracks quests as a set of completed ids, a map from quest id to progress value, and a set of new
 * quest ids, with a toString that writes the first two for logging.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestData {
    public Set<Integer> quest_complete = new HashSet<>();
    public Map<Integer, Integer> quest_progress = new HashMap<>();
    public Set<Integer> newQuest = new HashSet<>();

    /**
     * Builds the text by repeated concatenation, so each element is followed by a comma. For
     * example, completed {3,5} and progress {3→2} give " quest_complete:{3,5,} quest_progress:{
     * key:3 value:2,}". HashSet and HashMap iteration order is not fixed, so the order can differ
     * between runs.
     */
    @Override
    public String toString() {
        String quest_str = "";

        // A JSON null sets this field to null, so the method checks for null and prints "null"
        // instead of iterating.
        if (quest_complete != null) {
            quest_str += " quest_complete:{";
            for (Iterator<Integer> it = quest_complete.iterator(); it.hasNext(); ) {
                Integer questId = it.next();
                quest_str = quest_str + questId + ",";
            }
            quest_str = quest_str + "}";
        } else {
            quest_str += " quest_complete:null";
        }

        if (quest_progress != null) {
            quest_str += " quest_progress:{";
            for (Map.Entry<Integer, Integer> entry : quest_progress.entrySet()) {
                Integer key = entry.getKey();
                Integer val = entry.getValue();
                quest_str += " key:" + key + " value:" + val + ",";
            }
            quest_str += "}";
        } else {
            quest_str += " quest_progress:null";
        }

        return quest_str;
    }
}
