/*
 * Request body for the groke event call: code, clientVersion and targetType.
 */
package com.quatera.moo.api.groke.ranking.model;

public class GrokeEventReq {
	public String code;
	public String clientVersion;
	public int targetType;
}
