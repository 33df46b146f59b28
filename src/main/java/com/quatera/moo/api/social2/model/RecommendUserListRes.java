package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * The recommended user codes and when they expire, in milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendUserListRes extends ApiResponse {
	public String[] codes;
	public long enableTime;
}
