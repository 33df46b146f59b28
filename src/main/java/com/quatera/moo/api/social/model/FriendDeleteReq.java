/*
 * Request body pairing a user code with the friend code to delete.
 */
package com.quatera.moo.api.social.model;

public class FriendDeleteReq {
	public String code;
	public String friendCode; // 削除する相手のコード
}
