/*
 * Named set of items read from JSON; toString joins each Item's text with no separator and prints
 * empty brackets when items is null.
 */
package com.quatera.moo.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Itemset {
	public String id;
	public String name;
	public Item[] items;

	@Override
	public String toString() {
		String ret = "Itemset { id:" + id + " name:" + name;
		ret += " items:[";
		if (items != null) {
			for (Item item : items) {
				ret += item;
			}
		}
		return ret + "] }";
	}
}
