/*
 * Request body pairing a user code with the friend code to reject.
 */
package com.quatera.moo.api.social.model;

public class FriendRejectReq {
	public String code;
	public String friendCode; // 拒否する相手のコード
}
