/*
 * An immutable travel event record (id, duration, probability) built through the mutable Builder,
 * which turns a null id into an empty string.
 */
package com.quatera.moo.scene.travel.logic;

public class TravelEventData {
	public final String id;
	public final int duration;
	public final int probability;

	private TravelEventData(String id, int duration, int probability) {
		this.id = id;
		this.duration = duration;
		this.probability = probability;
	}

	public static class Builder {
		public String id;
		public int duration;
		public int probability;

		public TravelEventData build() {
			return new TravelEventData(id == null ? "" : id, duration, probability);
		}
	}
}
