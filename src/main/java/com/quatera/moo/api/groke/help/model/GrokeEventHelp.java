package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Help wanted by one user: the slots of the boss appearance that ask for help.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventHelp {
	public String code;
	public long appearanceId;
	public int[] slotIds;
}
