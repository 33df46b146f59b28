/*
 * Price row for a shell purchase; Jackson skips unknown keys, and the natural order is ascending
 * id, not the orders field.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shell implements Comparable<Shell> {
	public int id;
	public int amount;
	public int price;
	public int orders;

	@Override
	public int compareTo(Shell o) {
		return id - o.id;
	}
}
