/*
 * Holds a garden reply: the new session id and key, raw userData and tiles bytes, and a CoreData
 * object, all rendered by toString for logging.
 */
package com.quatera.moo.api.social.model;

import com.quatera.moo.entity.CoreData;

public class FriendGardenRes {
	public String sessionId;
	public byte[] cryptoKey;
	public byte[] userData;
	public byte[] tiles;
	public CoreData coreData;

	@Override
	public String toString() {
		String ck = "[";
		for (int i = 0; cryptoKey != null && i < cryptoKey.length; i++) {
			ck += (cryptoKey[i] & 0xFF) + " ";
		}
		ck += "]";
		String ud = "[";
		// Unlike cryptoKey, userData and tiles are read without a null check, so both must be set
		// before toString runs.
		for (int i = 0; i < userData.length; i++) {
			ud += (userData[i] & 0xFF) + " ";
		}
		ud += "]";

		String t = "[";
		for (int i = 0; i < tiles.length; i++) {
			t += (tiles[i] & 0xFF) + " ";
		}
		t += "]";

		String ret = "FriendGardenRes{ sessionId:" + sessionId + " cryptKey:" + ck;
		ret += " userData:" + ud;
		ret += " tiles:" + t;
		ret += " coreData:" + coreData;

		ret += " }";
		return ret;
	}
}
