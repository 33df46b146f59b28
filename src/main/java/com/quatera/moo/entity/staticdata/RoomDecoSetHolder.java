/*
 * Holder for RoomDecoSet rows, reached through INSTANCE and built with the key "room_deco_set".
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class RoomDecoSetHolder extends AbstractHolder<RoomDecoSet> {
	public static final RoomDecoSetHolder INSTANCE = new RoomDecoSetHolder();

	private RoomDecoSetHolder() {
		super("room_deco_set", RoomDecoSet.class);
	}

	/**
	 * Filters by room_id into a new array that keeps findAll() order, because unlike
	 * RoomBgSetHolder.findByRoomId this method does not sort; an unmatched id gives an empty
	 * array.
	 */
	public Array<RoomDecoSet> findByRoomId(int id) {
		Array<RoomDecoSet> elements = new Array<>(RoomDecoSet.class);
		for (RoomDecoSet element : findAll()) {
			if (element.room_id == id) {
				elements.add(element);
			}
		}
		return elements;
	}
}
