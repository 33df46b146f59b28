/*
 * Body sent by Follow: the user's code and the targetCode to follow or unfollow.
 */
package com.quatera.moo.api.social2.model;

public class FollowReq {
	public String code;
	public String targetCode;
}
