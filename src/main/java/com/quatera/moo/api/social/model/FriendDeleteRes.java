/*
 * Reply to a friend deletion carrying only the next session id and crypto key.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendDeleteRes {
	public String sessionId;
	public byte[] cryptoKey;

	@Override
	public String toString() {
		// Key bytes print unsigned and space-separated; a null key gives [].
		String ck = "[";
		for (int i = 0; cryptoKey != null && i < cryptoKey.length; i++) {
			ck += (cryptoKey[i] & 0xFF) + " ";
		}
		ck += "]";
		return "FriendDeleteRes{ sessionId:" + sessionId + " cryptKey:" + ck + " }";
	}
}
