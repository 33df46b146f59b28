/*
 * Holds one cell of the decoration map static data; createId derives its id from the coordinates.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MapData implements Comparable<MapData> {
	/** y_position * 10000 + x_position で作られる ID */
	public int id;

	public int placement_type;

	public int default_deco_id;
	public int x_position;
	public int y_position;

	@Override
	public int compareTo(MapData o) {
		return id - o.id;
	}

	/**
	 * Example: x 12 and y 3 give 30012. Ids stay distinct only while x_position is below 10000.
	 */
	public void createId() {
		this.id = y_position * 10000 + x_position;
	}
}
