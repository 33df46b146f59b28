package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * helpResult 1 is success; 2, 3 and 4 are rejections (3: every slot is over, 4: this slot is over).
 * currentPoint is the player's event point, or 0 when unchanged.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpProcessRes extends ApiResponse {
	public int helpResult;
	public int currentPoint;
}
