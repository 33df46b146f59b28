/*
 * Holds one recommended entry made of a user string and a userData string, both printed as they
 * are, with null printed as null.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendGardenData {
	public String user;
	public String userData;

	@Override
	public String toString() {
		String ret = "RecommendGardenData{ ";
		ret += " user:" + user;
		ret += " userData:" + userData;
		ret += " }";
		return ret;
	}
}
