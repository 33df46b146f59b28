/*
 * Body sent by SocialIslandData; friendCode names the user whose island is fetched.
 */
package com.quatera.moo.api.social2.model;

public class SocialIslandDataReq {
	public String code;
	public String friendCode;
}
