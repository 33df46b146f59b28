package com.quatera.moo.api.coordinate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Coupon;

/**
 * The refreshed pack list, the coupons that deliver the bought decorations, and the items bought.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoordinatePurchaseRes extends ApiResponse {
	public CoordinatePack[] coordinateList;
	public Coupon[] coupons;
	public CoordinateItem[] homeItems;
}
