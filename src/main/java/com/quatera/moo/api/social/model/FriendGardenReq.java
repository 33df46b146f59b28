/*
 * Request body naming a user by code and device uuid, plus a friend code.
 */
package com.quatera.moo.api.social.model;

public class FriendGardenReq {
	public String code;
	public String uuid;
	public String friendCode;
}
