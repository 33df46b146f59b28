package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialIslandDataRes extends ApiResponse {
	/**
	 * Base64 text of the deflated island tile JSON.
	 */
	public String islandTiles;
}
