/*
 * Holds one row of the nyorobox_table static data. NyoroBoxTableHolder selects rows by box_type,
 * reading 2 as rare and 1 as normal.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroBoxTable implements Comparable<NyoroBoxTable> {
	public int id;
	public int box_type;
	public int table_type;
	public int table_amount;

	@Override
	public String toString() {
		return "NyoroBoxTable{" +
				"id=" + id +
				", box_type=" + box_type +
				", table_type=" + table_type +
				", table_amount=" + table_amount +
				'}';
	}

	@Override
	public int compareTo(NyoroBoxTable o) {
		return id - o.id;
	}
}
