package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * publishResult 1 and 2 are successes. completed 1 means the cargo counted as completed, and
 * completedSlotIds lists the slots that helpers completed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoPublishRes extends ApiResponse {
	public int publishResult;
	public int completed;
	public int[] completedSlotIds;
	public int completedCount;
	public int currentPoint;
}
