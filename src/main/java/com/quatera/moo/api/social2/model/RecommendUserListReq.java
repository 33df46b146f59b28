package com.quatera.moo.api.social2.model;

/**
 * enableTime is the expiry of the recommendations held now, in milliseconds.
 */
public class RecommendUserListReq {
	public String code;
	public long enableTime;
}
