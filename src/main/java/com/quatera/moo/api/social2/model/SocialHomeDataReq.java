/*
 * Body sent by SocialHomeData; friendCode names the user whose home is fetched.
 */
package com.quatera.moo.api.social2.model;

public class SocialHomeDataReq {
	public String code;
	public String friendCode;
}
