package com.quatera.moo.api.social.model;

/**
 * cancel is 2 to add the favorite and 1 to remove it.
 */
public class FriendFavoriteReq {
	public String code;
	public String favId;
	public int cancel;
}
