package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * Final rank and point, and whether the ranking reward has already been received.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeRankingUserResultRes extends ApiResponse {
	public int rank;
	public int point;
	public boolean received;
}
