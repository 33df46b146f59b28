package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The player's collection book: progress per character, roulette and award, the decos, furniture
 * and backgrounds ever owned, and how many stars of each tab were already shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionData {
    /** Character id to friendship progress. */
    public Map<Integer, Integer> chara_progress = new HashMap<>();
    /** Shop ids of decos ever owned. */
    public Set<Integer> deco_flag = new HashSet<>();
    /** Shop ids of decos won in a roulette. */
    public Set<Integer> roulette_deco_flag = new HashSet<>();
    /** Roulette id to progress. */
    public Map<String, Integer> roulette_progress = new HashMap<>();
    /** Award id to progress. */
    public Map<Integer, Integer> award_progress = new HashMap<>();
    /** Award id to cleared stage: 1, 2 or 3 tasks cleared. */
    public Map<Integer, Integer> award_clear_status = new HashMap<>();
    /** Award id to reward state: 1 sent to the inbox, 2 received. */
    public Map<Integer, Integer> collection_status = new HashMap<>();
    /** Home ids and home_bg ids ever owned. */
    public Set<Integer> home_flag = new HashSet<>();
    public Set<Integer> home_bg_flag = new HashSet<>();
    /** Tab id to the star count already shown. */
    public Map<Integer, Integer> star_display = new HashMap<>();
}
