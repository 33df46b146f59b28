/*
 * Jackson-mapped travel state: destinations with required counts and next-found times, the travel
 * team, per-key meet and miss counters, displayed ids, and fields for rare events, letters and
 * material rewards.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TravelData {
	/**
	 * 6 and 3 are only initial capacities, not limits on the list sizes.
	 */
	public List<TravelDestinationData> destinations = new ArrayList<>(6);
	public List<Integer> travel_team = new ArrayList<>(3);
	public Map<Integer, Integer> explore_meet_count = new HashMap<>();
	public Map<Integer, Integer> not_meet_counts = new HashMap<>();
	public Set<Integer> displayed = new HashSet<>(32);

	/**
	 * 最後にレアな探検イベントが発生した日時
	 */
	public long event_last_exec;

	public int letter_chara;

	public String event_id = "";

	/**
	 * Starts at -1 until an event index is stored.
	 */
	public int event_index = -1;

	/**
	 * 今まで探検で合計何回キャラを見つけたか
	 */
	public int total_count;

	public long update_material_reward_item_millis;

	/**
	 * 探検の報酬素材アイテムのID→数マップ
	 */
	public Map<Integer, Integer> rewardMaterialItem = new HashMap<>();

	/**
	 * 報酬としてもらえる素材アイテムの数
	 */
	public int material_item_count = 0;

	/**
	 * にょろ島探検の解禁に伴う演出を既に表示済みかどうかのフラグ
	 */
	public boolean has_announced_nyoro_island_travel_unlock = false;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TravelDestinationData {
		public int id;
		public final Map<Integer, Integer> required = new HashMap<>(4);
		public long next_found_time;
	}

}
