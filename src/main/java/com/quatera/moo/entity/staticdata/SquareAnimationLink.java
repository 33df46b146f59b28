/*
 * Animation row for one scene of a square item: up to twenty layers, each a String array, plus
 * anime_speed and loop_num. Jackson fills the fields by key and skips unknown keys, and the
 * natural order is ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SquareAnimationLink implements Comparable<SquareAnimationLink> {
	public int id;
	public int square_id;
	public int scene_id;
	/**
	 * Each layer field is filled from the JSON key with the same name, and a missing key leaves
	 * that field null, so readers must expect null layers.
	 */
	public String[] layer1;
	public String[] layer2;
	public String[] layer3;
	public String[] layer4;
	public String[] layer5;
	public String[] layer6;
	public String[] layer7;
	public String[] layer8;
	public String[] layer9;
	public String[] layer10;
	public String[] layer11;
	public String[] layer12;
	public String[] layer13;
	public String[] layer14;
	public String[] layer15;
	public String[] layer16;
	public String[] layer17;
	public String[] layer18;
	public String[] layer19;
	public String[] layer20;
	public int anime_speed;
	public int loop_num;

	@Override
	public int compareTo(SquareAnimationLink o) {
		return id - o.id;
	}

	@Override
	public String toString() {
		return "SquareAnimationLink{" +
				"id=" + id +
				'}';
	}
}
