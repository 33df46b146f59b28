/*
 * Holds one row of the nyorobox_reward static data. NyoroBoxRewardHolder groups rows by
 * teble_type, and toString prints only the id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroBoxReward implements Comparable<NyoroBoxReward> {
	public int id;
	public int teble_type;
	public int reward_amount;
	public int reward_type;
	public int reward_code;
	public int reward_value;

	@Override
	public String toString() {
		return "NyoroBoxReward{" +
				"id=" + id +
				'}';
	}

	@Override
	public int compareTo(NyoroBoxReward o) {
		return id - o.id;
	}
}
