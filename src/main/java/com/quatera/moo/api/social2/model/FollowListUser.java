package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A followed or following user; created_at is when the follow was made, in milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowListUser {
	public String code;
	public long created_at;

	@Override
	public String toString() {
		return "FollowListUser{code='" + code + "', created_at=" + created_at + '}';
	}
}
