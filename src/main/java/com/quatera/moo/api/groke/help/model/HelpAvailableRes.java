/*
 * Reply to HelpAvailableReq, listing GrokeEventHelp entries, each naming a user, appearance and
 * slots.
 */
package com.quatera.moo.api.groke.help.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HelpAvailableRes extends ApiResponse {
	public GrokeEventHelp[] helps;
}
