/*
 * Request body for recommended gardens, identifying the user by code and uuid.
 */
package com.quatera.moo.api.social.model;

public class RecommendGardenListReq {
	public String code;
	public String uuid;
}
