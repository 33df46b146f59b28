/*
 * Reply carrying one rank beside the common response fields, ignoring unknown JSON fields.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingUserRankRes extends ApiResponse {
    public int rank;
}
