/*
 * Holds one row of recycle static data that Jackson reads, ignoring unknown columns; rows sort by
 * id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recycle implements Comparable<Recycle> {
	public int id;
	public int deco_type;
	public int rarity;
	public int recycle_ber;

	public static final int LIMIT_DECO_TYPE = 1;
	public static final int HOME_DECO_TYPE = 2;
	@Override
	public int compareTo(Recycle o) {
		return id - o.id;
	}
}
