/*
 * Core saved player profile: level, experience, currencies, warehouse contents, unlocked expansion
 * ids, tutorial progress and profile look. New players start at level 1 with 100 shell and 100
 * ruby. The copy constructor builds a separate copy whose collections are new containers holding
 * the source's entries, and toString renders the fields for logging.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoreData {
	public String code;

	public int lv = 1;

	public int xp = 0;

	public int shell = 100;

	public int ruby = 100;

	public int freeRuby = 0;

	/**
	 * Maps an integer key to an integer count.
	 */
	public Map<Integer, Integer> warehouse = new HashMap<>();

    public Set<Integer> expansion = new HashSet<>();

    public Set<Integer> island_expansion = new HashSet<>();

	public int tutorial_progress = 0;

	public int roulette_ticket = 0;

	public int icon_id = 0;

	public int bgcolor = 0;

    public String user_name;

	public long device_time = 0;

	public CoreData() {
	}

    /**
     * The expansion sets are filled with addAll, so both source sets must be non-null; the
     * warehouse is null-checked, and a null source warehouse leaves this copy's map empty.
     */
    public CoreData(CoreData orgSaveData) {
        code = orgSaveData.code;
        lv = orgSaveData.lv;
        xp = orgSaveData.xp;
        user_name = orgSaveData.user_name;
        shell = orgSaveData.shell;
        ruby = orgSaveData.ruby;
        freeRuby = orgSaveData.freeRuby;
        expansion.addAll(orgSaveData.expansion);
        island_expansion.addAll(orgSaveData.island_expansion);
        tutorial_progress = orgSaveData.tutorial_progress;
        roulette_ticket = orgSaveData.roulette_ticket;
        icon_id = orgSaveData.icon_id;
        bgcolor = orgSaveData.bgcolor;
        device_time = orgSaveData.device_time;

        Map<Integer, Integer> warehouse = orgSaveData.warehouse;
        if (warehouse != null) {
            for (Map.Entry<Integer, Integer> entry : warehouse.entrySet()) {
                this.warehouse.put(entry.getKey(), entry.getValue());
            }
        }
    }

	@Override
	public String toString() {
		// Built by string concatenation, covering only part of the fields.
		String str = "{ CoreData : { code:" + code +
				" lv:" + lv +
				" xp:" + xp +
				" user_name" + user_name +
				" shell:" + shell +
				" ruby:" + ruby +
				" icon_id:" + icon_id +
				" bgcolor:" + bgcolor;
		str += " warehouse:{";
		if (warehouse != null) {
			for (Map.Entry<Integer, Integer> entry : warehouse.entrySet()) {
				str += entry.getKey() + ":" + entry.getValue() + ",";
			}
			str += "}";
		}
		str += " tutorial:" + tutorial_progress;
		str += " device_time:" + device_time;
		str += " expansion:[";
		// Null collections are written as empty brackets rather than throwing.
		if (expansion != null) {
			for (Integer expansionId : expansion) {
				str += expansionId + ",";
			}
		}
		str += "]";

		str += " islandExpansion:[";
		if (island_expansion != null) {
			for (Integer islandExpansion : island_expansion) {
				str += islandExpansion + ",";
			}
		}
		str += "]";

		return str + "} }";
	}
}
