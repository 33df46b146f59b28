/*
 * Saved layout of one home room: background decorations, wallpaper and floor ids, and two 40 by 40
 * tile grids, one for decorations and one for floors. copyClearBlocker copies another room into
 * this one through tileCopy, giving this room its own tile objects and dropping every tile whose
 * blocker is non-zero.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.framework.Logger;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeRoomData {
	public int id;

	public Map<Integer, Integer> bg_deco = new HashMap<>();

	public Integer wallpaperId;

	public Integer floorId;

	public HomeTileData[][] deco = new HomeTileData[40][40];

	public HomeTileData[][] floor = new HomeTileData[40][40];

	public HomeRoomData() {
	}

	public HomeRoomData(int room_id) {
		this.id = room_id;
	}

	/**
	 * The bg_deco map is copied into a new map, so later changes to either room do not affect the
	 * other.
	 */
	public void copyClearBlocker(HomeRoomData src) {
		Logger.debug("room copy:room_id=" + src.id);

		this.id = src.id;
		this.bg_deco = new HashMap<>(src.bg_deco);
		this.wallpaperId = src.wallpaperId;
		this.floorId = src.floorId;
		int decoCount = tileCopy(src.deco, this.deco);
		int floorCount = tileCopy(src.floor, this.floor);
		Logger.debug("copy result deco:" + decoCount + "/fllor:" + floorCount);
	}

	/**
	 * Walks the source grid's dimensions, so dest must be at least that large; empty or blocked
	 * cells become null, every other tile is copied into a new HomeTileData, and the number copied
	 * is returned.
	 */
	protected int tileCopy(HomeTileData[][] src, HomeTileData[][] dest) {
		int valid = 0;
		for (int x = 0; x < src.length; x++) {
			for (int y = 0; y < src[x].length; y++) {
				HomeTileData data = src[x][y];
				if (data == null) {
					dest[x][y] = null;
					continue;
				}
				if (data.blocker != 0) {
					dest[x][y] = null;
					continue;
				}

				dest[x][y] = new HomeTileData(data);
				valid++;
			}
		}
		return valid;
	}
}
