/*
 * Jackson-mapped record of the last start-dash login bonus id and the time in milliseconds when
 * its reward was taken.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartDashLoginBonusData {
	public int last_login_bonus_id;
	public long last_reward_get_time_millisec;
}
