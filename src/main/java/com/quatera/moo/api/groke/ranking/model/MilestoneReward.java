package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A reward unlocked at clearCount shipped bosses. presentCode is an id sent as a string; it
 * defaults to empty rather than null, because callers test it with isEmpty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MilestoneReward {
	public int id;
	public int clearCount;
	public int presentType;
	public String presentCode = "";
	public int value;

	@Override
	public String toString() {
		return "MilestoneReward{id=" + id + ", clearCount=" + clearCount + ", presentType=" + presentType
				+ ", presentCode='" + presentCode + "', value=" + value + '}';
	}
}
