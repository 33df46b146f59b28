package com.quatera.moo.api.groke.help.model;

/**
 * targetIds are the codes of the users whose help state is asked for.
 */
public class HelpAvailableReq {
	public String code;
	public String clientVersion;
	public int targetType;
	public String[] targetIds;
}
