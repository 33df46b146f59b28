/*
 * Body sent by RecommendDataList; it carries only the user's code.
 */
package com.quatera.moo.api.social2.model;

public class RecommendDataListReq {
	public String code;
}
