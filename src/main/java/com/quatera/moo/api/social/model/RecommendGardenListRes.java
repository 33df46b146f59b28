/*
 * Holds the recommendation reply: the new session id and key plus an array of RecommendGardenData
 * entries; Jackson ignores unknown JSON fields.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendGardenListRes {
	public String sessionId;
	public byte[] cryptoKey;
	public RecommendGardenData recommendList[];

	@Override
	public String toString() {
		String ck = "[";
		for (int i = 0; cryptoKey != null && i < cryptoKey.length; i++) {
			ck += (cryptoKey[i] & 0xFF) + " ";
		}
		ck += "]";
		String ret = "RecommendGardenListRes{ sessionId:" + sessionId + " cryptKey:" + ck;
		ret += " userList [";
		// A null list prints as empty brackets; entries are concatenated with no separator.
		if (recommendList != null) {
			for (RecommendGardenData f : recommendList) {
				ret += f;
			}
		}
		ret += "] }";
		return ret;
	}
}
