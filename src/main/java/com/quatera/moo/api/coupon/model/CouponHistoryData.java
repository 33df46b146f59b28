/*
 * Holds one coupon history entry read from JSON with unknown properties ignored: a record id,
 * present type, id and count, a title and message, and a receivedAt long, all printed by toString.
 */
package com.quatera.moo.api.coupon.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponHistoryData {
	public long id;
	public int presentType;
	public String presentId;
	public int presentCount;
	public String title;
	public String message;
	public long receivedAt;

	@Override
	public String toString() {
		return "CouponHistoryData{" +
				"id=" + id +
				", presentType=" + presentType +
				", presentId='" + presentId + '\'' +
				", presentCount=" + presentCount +
				", title='" + title + '\'' +
				", message='" + message + '\'' +
				", receivedAt=" + receivedAt +
				'}';
	}
}
