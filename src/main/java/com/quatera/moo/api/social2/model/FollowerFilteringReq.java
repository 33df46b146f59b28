/*
 * Body sent by FollowerFiltering; targetIds are the codes to check against the followers.
 */
package com.quatera.moo.api.social2.model;

public class FollowerFilteringReq {
	public String code;
	public String[] targetIds;
}
