package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialHomeDataRes extends ApiResponse {
	/**
	 * Base64 text of the deflated home data JSON.
	 */
	public String homeData;
}
