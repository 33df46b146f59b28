/*
 * Request body for the invite list; it carries only the user's code.
 */
package com.quatera.moo.api.social.model;

public class InviteListReq {
	public String code;
}
