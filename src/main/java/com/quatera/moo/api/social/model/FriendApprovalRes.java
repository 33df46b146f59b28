/*
 * Reply to a friend approval with the next session id and key, a return code and the friend cap.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendApprovalRes {
	public String sessionId;
	public byte[] cryptoKey;
	public int returnCode;
	public int maxFriends; // 最大フレンド数

	@Override
	public String toString() {
		// Prints each key byte unsigned, so a byte of -1 shows as 255; a null key prints [].
		String ck = "[";
		for (int i = 0; cryptoKey != null && i < cryptoKey.length; i++) {
			ck += (cryptoKey[i] & 0xFF) + " ";
		}
		ck += "]";
		return "FriendApprovalRes{ sessionId:" + sessionId + " returnCode:" + returnCode + " cryptKey:" + ck + " }";
	}
}
