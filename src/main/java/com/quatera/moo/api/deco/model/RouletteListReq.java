/*
 * Request body for the roulette list, carrying code, uuid, targetType and clientVersion.
 */
package com.quatera.moo.api.deco.model;

public class RouletteListReq {
	public String code;
	public String uuid;
	public int targetType;
	public String clientVersion;
}
