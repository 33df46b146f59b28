package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The current character quest: its Adventure2 id, a CharaQuestState value, the item asked for,
 * the reward, and its times in ms. first_chara_quest stays true until the first quest is started.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdventureCharaQuestData {
    public int id;
    public int state;
    public boolean first_chara_quest = true;
    public int required_item_id;
    public int required_item_number;
    public int reward_item_id;
    public int reward_item_type;
    public int reward_item_number;
    public long start_millis;
    public long end_millis;
    public long next_start_millis;
}
