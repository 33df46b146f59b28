/*
 * One box reward row: a reward type, code, amount and value grouped under teble_type.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BoxReward implements Comparable<BoxReward> {

	public int id;
	/**
	 * The key that BoxRewardHolder.findByTableType matches on.
	 */
	public int teble_type;
	public int reward_type;
	public int reward_code;
	public int reward_amount;
	public int reward_value;

	/**
	 * Orders rows by ascending id.
	 */
	@Override
	public int compareTo(BoxReward o) {
		return id - o.id;
	}

	@Override
	public String toString() {
		return "BoxReward{" +
				"id=" + id +
				'}';
	}
}
