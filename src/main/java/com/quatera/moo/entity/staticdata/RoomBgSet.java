/*
 * One room background set row: Jackson fills the public fields by key and skips unknown keys, and
 * the natural order is ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomBgSet implements Comparable<RoomBgSet> {
	public int id;
	public int room_id;
	public int home_bg_id;
	public int category_tab;
	public int[] set_position;//背景セット上での位置（グリッド）
	public int flip_flag;

	@Override
	public int compareTo(RoomBgSet o) {
		return id - o.id;
	}
}
