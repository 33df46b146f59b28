/*
 * Reply to GrokeRankingRankersReq with rows of the groke event ranking, each a Ranker with rank,
 * name, point and icon.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.ranking.model.Ranker;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeRankingRankersRes extends ApiResponse {
	public Ranker[] rankers;
}
