/*
 * Holds the reply to a sent request: the new session id and key, a return code, and two limits,
 * the friend count and the request count.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendRequestRes {
	public String sessionId;
	public byte[] cryptoKey;
	public int returnCode;
	public int maxFriends; // 最大フレンド数
	public int maxRequest; // 最大リクエスト可能数

	@Override
	public String toString() {
		String ck = "[";
		for (int i = 0; cryptoKey != null && i < cryptoKey.length; i++) {
			// A null key prints as []; each byte prints as its unsigned value.
			ck += (cryptoKey[i] & 0xFF) + " ";
		}
		ck += "]";
		return "FriendRequestRes{ sessionId:" + sessionId + " returnCode:" + returnCode + " cryptKey:" + ck + " }";
	}
}
