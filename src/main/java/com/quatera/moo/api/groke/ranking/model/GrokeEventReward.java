package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A ranking reward for the ranks down to border. presentCode is an id sent as a string; it
 * defaults to empty rather than null, because callers test it with isEmpty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventReward {
	public int border;
	public int presentType;
	public String presentCode = "";
	public int value;

	@Override
	public String toString() {
		return "GrokeEventReward{border=" + border + ", presentType=" + presentType + ", presentCode='"
				+ presentCode + "', value=" + value + '}';
	}
}
