package com.quatera.moo.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Coupon;

/**
 * Result of a roulette run: the items drawn, the coupons that deliver them, the refreshed roulette
 * list, and the groke event point when the run added to it (0 otherwise).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RouletteRes extends ApiResponse {
	public Item[] items;
	public Coupon[] coupons;
	public Roulette[] rouletteList;
	public int grokeCurrentPoint;
}
