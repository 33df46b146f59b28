/*
 * Body sent by Search; ids lists the user codes to look up.
 */
package com.quatera.moo.api.social2.model;

public class SearchReq {
	public String code;
	public String[] ids;
}
