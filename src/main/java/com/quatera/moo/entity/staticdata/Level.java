/*
 * Holds one row of the level static data in public fields that Jackson fills. LevelHolder totals
 * the spot counts, area and upgrade limits across levels, and levels sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Level implements Comparable<Level> {
	public int id;
	public int unlocked_lv;
	public int required_xp;
	public int min_range;
	public int max_range;
	public int[] shell_price;
	public int added_hamabe_spot;
	public int added_ohana_spot;
	public int given_hateke;
	public int given_ruby;
	public int given_ticket;
	public int tutorial_story_id;
	public int unlocked_valley_size_id;

	public int up_takibi_lv_limit;
	public int up_diy_lv_limit;
	public int up_knit_lv_limit;

	public int party_cost_min;
	public int party_cost_max;
	public int party_item_kind;
	public int number_of_required_party_item;
	public int party_range_min;
	public int party_range_max;

	public int adv2_item_ratio;

	@Override
	public int compareTo(Level level) {
		return id - level.id;
	}
}
