/*
 * One box set row, where box_amount serves as the weight for picking box_type at random.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BoxSet implements Comparable<BoxSet> {

	public int id;
	public int box_type;
	public int box_amount;

	/**
	 * Orders rows by ascending id.
	 */
	@Override
	public int compareTo(BoxSet o) {
		return id - o.id;
	}

	@Override
	public String toString() {
		return "BoxSet{" +
				"id=" + id +
				'}';
	}
}
