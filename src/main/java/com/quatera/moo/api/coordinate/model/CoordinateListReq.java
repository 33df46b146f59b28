/*
 * Request body for the coordinate list call: code, clientVersion and targetType.
 */
package com.quatera.moo.api.coordinate.model;

public class CoordinateListReq {
	public String code;
	public String clientVersion;
	public int targetType;
}
