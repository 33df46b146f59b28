/*
 * Reply to FollowList; users are read from JSON, and unknown fields are ignored.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * Newest follow first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowListRes extends ApiResponse {
	public FollowListUser[] users;
}
