/*
 * Character placement row for one group in a square scene, with layer names, layer priorities, a
 * position and a flip flag; Jackson skips unknown keys and the natural order is ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SquareCharaLink implements Comparable<SquareCharaLink> {
	public int id;
	public int square_id;
	public int scene_id;
	public int group_id;
	public String chara_layer[];
	public int chara_layer_priority;
	public String extra_layer[];
	public int deco_layer_priority;
	public int chara_id;
	public int[] chara_position;
	public int flip_flag;

	@Override
	public int compareTo(SquareCharaLink o) {
		return id - o.id;
	}

	@Override
	public String toString() {
		return "SquareCharaLink{" +
				"id=" + id +
				'}';
	}
}
