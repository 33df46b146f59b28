package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * The asked-for codes that follow the player.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowerFilteringRes extends ApiResponse {
	public String[] followerIds;
}
