package com.quatera.moo.api.coordinate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One item of a coordinate pack: type 1 is a home decoration and type 2 a home background, id is
 * its static-data id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoordinateItem {
	public int type;
	public int id;
	public int amount;

	@Override
	public String toString() {
		return "CoordinateItem{type=" + type + ", id=" + id + ", amount=" + amount + '}';
	}
}
