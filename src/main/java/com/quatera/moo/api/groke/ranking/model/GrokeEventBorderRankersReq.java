package com.quatera.moo.api.groke.ranking.model;

/**
 * id is the groke event id.
 */
public class GrokeEventBorderRankersReq {
	public String code;
	public String id;
}
