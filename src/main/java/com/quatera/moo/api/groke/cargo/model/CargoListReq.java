package com.quatera.moo.api.groke.cargo.model;

/**
 * Asks for the cargos of the users in codes, in the same order.
 */
public class CargoListReq {
	public String code;
	public String grokeEventId;
	public String[] codes;
}
