/*
 * Profile entry read from Search replies, ignoring unknown JSON fields.
 */
package com.quatera.moo.api.social2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Public profile of a user; lastLogin is in milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialUser {
	public String code;
	public String name;
	public int lv;
	public long lastLogin;
	public int iconId;

	/**
	 * Lists every field, with code and name in single quotes.
	 */
	@Override
	public String toString() {
		return "SocialUser{code='" + code + "', name='" + name + "', lv=" + lv + ", lastLogin=" + lastLogin + ", iconId=" + iconId + '}';
	}
}
