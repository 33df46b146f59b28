/*
 * Result of asking for help on a cargo slot, with the session fields inherited from ApiResponse.
 */
package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * helpResult 1 is success and 2 a rejection.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpRequestRes extends ApiResponse {
	public int helpResult;
}
