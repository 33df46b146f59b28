/*
 * Reply to GrokeEventBorderRankersReq with the rankers standing at the reward borders of the groke
 * event; several may share a rank.
 */
package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.ranking.model.BorderRanker;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventBorderRankersRes extends ApiResponse {
	public BorderRanker[] borderRankers;
}
