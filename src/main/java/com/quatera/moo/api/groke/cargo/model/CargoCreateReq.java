package com.quatera.moo.api.groke.cargo.model;

/**
 * id is the groke event id; lv the player's level, which sets the boss level.
 */
public class CargoCreateReq {
	public String id;
	public String code;
	public int lv;
	public String clientVersion;
	public int targetType;
}
