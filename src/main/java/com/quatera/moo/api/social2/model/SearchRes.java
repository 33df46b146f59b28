/*
 * Reply to Search: a SocialUser profile for each found user, plus the session fields.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchRes extends ApiResponse {
	public SocialUser[] users;
}
