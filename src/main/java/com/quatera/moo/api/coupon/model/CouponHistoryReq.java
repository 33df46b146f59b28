/*
 * Request body that the CouponHistory constructor serializes to JSON: a code plus limit and offset
 * integers.
 */
package com.quatera.moo.api.coupon.model;

public class CouponHistoryReq {
	public String code;
	public int limit;
	public int offset;

	@Override
	public String toString() {
		return "CouponHistoryReq{" +
				"code='" + code + '\'' +
				", limit=" + limit +
				", offset=" + offset +
				'}';
	}
}
