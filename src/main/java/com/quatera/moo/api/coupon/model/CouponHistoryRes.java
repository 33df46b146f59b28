/*
 * Coupon history reply; CouponHistory reads the session id and key inherited from ApiResponse,
 * while toString prints only histories, as null when absent.
 */
package com.quatera.moo.api.coupon.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponHistoryRes extends ApiResponse {
	public CouponHistoryData[] histories;

	@Override
	public String toString() {
		return "CouponHistoryRes{" +
				"histories=" + Arrays.toString(histories) +
				'}';
	}
}
