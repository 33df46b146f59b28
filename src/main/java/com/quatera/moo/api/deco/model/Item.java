package com.quatera.moo.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One lot of a roulette: id is the shop id of the decoration, weight its share in the draw.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {
	public int id;
	public int weight;

	@Override
	public String toString() {
		return "Item{id=" + id + ", weight=" + weight + '}';
	}
}
