package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One slot of a cargo: the item and amount it asks for and what filling it earns. slotState 1
 * means filled; helpState 1 means help has been asked for; helperId and helperName name the user
 * who filled it for the owner, if anyone did.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Slot {
	public int slotId;
	public int slotState;
	public int helpState;
	public String helperId;
	public String helperName;
	public int itemType;
	public int itemId;
	public int itemAmount;
	public int rewardPoint;
	public int rewardShell;
	public int rewardXp;
	/**
	 * 2 marks a slot added by an extension.
	 */
	public int slotExtension;

	@Override
	public String toString() {
		return "Slot{" +
				"slotId=" + slotId +
				", slotState=" + slotState +
				", helpState=" + helpState +
				", helperId='" + helperId + '\'' +
				", helperName='" + helperName + '\'' +
				", itemType=" + itemType +
				", itemId=" + itemId +
				", itemAmount=" + itemAmount +
				", rewardPoint=" + rewardPoint +
				", rewardShell=" + rewardShell +
				", rewardXp=" + rewardXp +
				", slotExtension=" + slotExtension +
				'}';
	}
}
