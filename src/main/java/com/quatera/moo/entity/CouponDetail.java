/*
 * Plain holder for one coupon present: its type, id, count, title, message and receive time, with
 * a toString for logging.
 */
package com.quatera.moo.entity;

public class CouponDetail {
	public int presentType;
	public String presentId;
	public int presentCount;
	public String title;
	public String message;
	public long receivedAt;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes so empty and null values stay visible.
        return "CouponDetail{" +
                "presentType=" + presentType +
                ", presentId='" + presentId + '\'' +
                ", presentCount=" + presentCount +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", receivedAt=" + receivedAt +
                '}';
    }
}
