/*
 * Holder for RoomBgSet rows, reached through INSTANCE and built with the key "room_bg_set".
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class RoomBgSetHolder extends AbstractHolder<RoomBgSet> {
	public static final RoomBgSetHolder INSTANCE = new RoomBgSetHolder();

	private RoomBgSetHolder() {
		super("room_bg_set", RoomBgSet.class);
	}

	/**
	 * Collects the rows whose room_id equals id into a new typed array and sorts them by id, so
	 * they come back in id order whatever the findAll() order; an unmatched id gives an empty
	 * array.
	 */
	public Array<RoomBgSet> findByRoomId(int id) {
		Array<RoomBgSet> elements = new Array<>(RoomBgSet.class);
		for (RoomBgSet element : findAll()) {
			if (element.room_id == id) {
				elements.add(element);
			}
		}
		elements.sort();
		return elements;
	}
}
