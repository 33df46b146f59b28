/*
 * Friend request body: the user code, the target friend code and a device_time value.
 */
package com.quatera.moo.api.social.model;

public class FriendRequestReq {
	public String code;
	public String friendCode; // 申請する相手のコード
	public long device_time;
}
