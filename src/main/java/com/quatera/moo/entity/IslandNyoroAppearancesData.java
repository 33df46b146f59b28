/*
 * Saved state of island nyoro appearances: an old table type, the set of current appearances,
 * reward flags and a running count of nyoro boxes.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IslandNyoroAppearancesData {
	public int old_table_type;
	/**
	 * NyoroAppearance keeps Object's identity equality, so two entries with the same coordinates
	 * are kept as separate members of this set.
	 */
	public Set<NyoroAppearance> nyoro_appearances = new HashSet<>();
	public boolean has_received_first_mandril_reward = false;
	public int total_nyoro_box_count = 0;
	public boolean received_current_nyoro_rewards = false;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class NyoroAppearance {
		public int x = -1;
		public int y = -1;
		public int random_box_type = -1;
		public boolean is_sweeped = false;
	}
}
