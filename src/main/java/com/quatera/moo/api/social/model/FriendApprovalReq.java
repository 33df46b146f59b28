/*
 * Request body pairing a user code with the other party's friend code.
 */
package com.quatera.moo.api.social.model;

public class FriendApprovalReq {
	public String code;
	public String friendCode; // 承認する相手のコード
}
