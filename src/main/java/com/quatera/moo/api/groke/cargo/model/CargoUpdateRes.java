package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * updateResult 1 is success; 2 and 4 are rejections after which the slot is already filled.
 * currentPoint is the player's event point, or 0 when unchanged.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CargoUpdateRes extends ApiResponse {
	public int updateResult;
	public int currentPoint;
}
