/*
 * Maintenance titles and messages in English and Japanese, read from JSON that may carry other
 * fields.
 */
package com.quatera.moo.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenteRes {
	public String maintenance_message_en;
	public String maintenance_message_ja;
	public String maintenance_title_en;
	public String maintenance_title_ja;
}
