/*
 * Saved state of one weekly bingo game: the template id, its quest list, the rewards already
 * received and update and confirmation flags.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BingoGameData {
    public int template_id;
    public List<BingoQuestData> bingo_quest_data_list = new ArrayList<>();
    /**
     * A Set, so recording the same reward id twice keeps a single entry.
     */
    public Set<Integer> received_rewards = new HashSet<>();
    public long update_time_millisec;
    public boolean has_confirmed = false;
    // 「クエストを変更」をすでに無料で使ってしまったかどうか
    public boolean has_used_free_quest_reset = false;
}
