/*
 * Holds the converted reply: a new session id, a new key and a result code.
 */
package com.quatera.moo.api.social.model;

public class FriendFavoriteRes {
	public String sessionId;
	public byte[] cryptoKey;
	public int resultCode;

	@Override
	public String toString() {
		String ck = "[";
		for (int i = 0; cryptoKey != null && i < cryptoKey.length; i++) {
			// Masking with 0xFF prints each byte as unsigned, so -1 shows as 255; a null key
			// prints as [].
			ck += (cryptoKey[i] & 0xFF) + " ";
		}
		ck += "]";
		return "FriendFavoriteRes{ sessionId:" + sessionId + " resultCode:" + resultCode + " cryptKey:" + ck + " }";
	}
}
