package com.quatera.moo.api.social2.model;

/**
 * limit caps the number of users returned.
 */
public class FollowListReq {
	public String code;
	public int limit;
}
