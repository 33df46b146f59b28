package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * The boss (cargo) of one user. lv 0 or no slots means no boss is out; appearanceId tells one
 * appearance from the next.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cargo {
	public String code;
	public long appearanceId;
	public int lv;
	public Slot[] slots;
	public BossReward bossReward;

	/**
	 * What shipping the filled cargo earns.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class BossReward {
		public int rewardPoint;

		@Override
		public String toString() {
			return "BossReward{rewardPoint=" + rewardPoint + '}';
		}
	}

	@Override
	public String toString() {
		return "Cargo{" +
				"code='" + code + '\'' +
				", appearanceId=" + appearanceId +
				", lv=" + lv +
				", slots=" + Arrays.toString(slots) +
				", bossReward=" + bossReward +
				'}';
	}
}
