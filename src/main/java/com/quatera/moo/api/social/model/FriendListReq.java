/*
 * Request body for the friend list; it carries only the user's code.
 */
package com.quatera.moo.api.social.model;

public class FriendListReq {
	public String code;
}
