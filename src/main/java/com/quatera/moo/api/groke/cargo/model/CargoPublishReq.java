/*
 * Request body for publishing the cargo; CargoPublishRes carries the result.
 */
package com.quatera.moo.api.groke.cargo.model;

public class CargoPublishReq {
	public String code;
	public String grokeEventId;
	public String clientVersion;
	public int targetType;
}
