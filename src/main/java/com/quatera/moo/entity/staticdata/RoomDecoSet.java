/*
 * One decoration placement row for a room, with x and y positions and a flip flag; Jackson skips
 * unknown keys and the natural order is ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RoomDecoSet implements Comparable<RoomDecoSet> {
	public int id;
	public int room_id;
	public int home_id;
	public int x_position;
	public int y_position;
	public int flip_flag;		// 1が反転（左右逆）

	@Override
	public int compareTo(RoomDecoSet o) {
		return id - o.id;
	}
}
