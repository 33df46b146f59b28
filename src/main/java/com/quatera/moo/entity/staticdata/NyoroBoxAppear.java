/*
 * Holds one row of the nyorobox_appear static data, which NyoroBoxAppearHolder looks up by
 * treasure_number. Rows sort by id, and toString prints every field.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroBoxAppear implements Comparable<NyoroBoxAppear>{
	public int id;
	public int treasure_number;
	public int nyoro_number;
	public int box_number;
	public int add_amount;

	@Override
	public String toString() {
		return "NyoroBoxAppear{" +
				"id=" + id +
				", treasure_number=" + treasure_number +
				", nyoro_number=" + nyoro_number +
				", box_number=" + box_number +
				", add_amount=" + add_amount +
				'}';
	}

	@Override
	public int compareTo(NyoroBoxAppear o) {
		return id - o.id;
	}
}
