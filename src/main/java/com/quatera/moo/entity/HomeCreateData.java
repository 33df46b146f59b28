package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Furniture making: one category per create_type, and the shared week and bonus state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeCreateData {
    /** Categories by create_type id, added the first time a type is asked for. */
    public Map<Integer, HomeCreateCategoryData> categories = new HashMap<>();
    /** Days of the week still to come as the weekday show day. */
    public List<Integer> weekList = new ArrayList<>();
    /** The Calendar day of week of this week's show day. */
    public int week;
    public long last_create_deco_millis;
    public long last_create_deco_millis_holiday;
    public long last_create_deco_millis_weekday;
    /** Deco ids that give a bonus today, and when they were drawn. */
    public List<Integer> bonus_deco_list = new ArrayList<>();
    public long bonus_deco_millis;
    /** How many times making was finished at once for free. */
    public int fast_free_count;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HomeCreateCategoryData {
        /** A HomeCreateCategoryStatus value. */
        public int status;
        public boolean unlocked;
        public int create_lv;
        public int total_count;
        public int create_deco_id;
        /** The deco made before create_deco_id, or -1 for none. */
        public int last_deco_id = -1;
        public int rare;
        public long complete_millis;
        /** Items asked for: item id to number. */
        public Map<Integer, Integer> request_item = new HashMap<>();
    }
}
