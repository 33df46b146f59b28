/*
 * Reply to GrokeRankingUserRankReq carrying the user's rank in the groke event ranking.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeRankingUserRankRes extends ApiResponse {
	public int rank;
}
