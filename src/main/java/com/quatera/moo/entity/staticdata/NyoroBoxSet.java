/*
 * Holds one row of the nyorobox_set static data: a box_type and the box_amount weight that
 * NyoroBoxSetHolder uses when it draws a type at random.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroBoxSet implements Comparable<NyoroBoxSet> {
	public int id;
	public int box_type;
	public int box_amount;

	@Override
	public String toString() {
		return "NyoroBoxSet{" +
				"id=" + id +
				'}';
	}

	@Override
	public int compareTo(NyoroBoxSet o) {
		return id - o.id;
	}
}
