/*
 * Game settings held as one flat row: Jackson fills each public field from the JSON key with the
 * same snake_case name and skips keys that have no field. A key missing from the data leaves its
 * field at the Java default, which is 0 for numbers and null for arrays, so readers cannot tell a
 * missing value from a zero. The class has no methods and no ordering, unlike the other row types
 * here.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Setting {
	public int id;
	public int create_next_price;
	public int expansion_item_first_price;
	public int expansion_item_add_price;
	public int dinner_next_price;
	public int explore_next_price;
	public int explore_next_duration_min;
	public int explore_chara_bonus_ratio;
	public int explore_mail_price;
	public int explore_mail_heart_ratio;
	public int box_open_ruby;
	public int box_time_reward_min;
	public int box_time_reward_max;
	public int box_time_min;
	public int box_time_max;
	public int dinner_on_duration;
	public int dinner_off_duration;
	public int beginner_level;
	public int price_shell;
	public int help_reward_xp;
	public int help_reward_item_id;
	public int help_reward_item_amount;
	public int help_reward_shell;
	public int bingo_change_ruby;
	public int decolayout_add_storage_ruby;
	public int decolayout_add_storage_max;
	public int decolayout_storage_default;
	/**
	 * These two fields are the only arrays, copied straight from JSON arrays, and they stay null
	 * when their keys are missing.
	 */
	public int[] default_home_item;
	public int[] default_home_item_amount;
	public int special_required_item;
	public int special_dinner_bonus;
	public int beginner_bonus_shell;
	public int beginner_bonus_xp;
	public int invitation_limit;
	public int invitation_reward_ruby;
	public int invitation_gold_egg_rate;
	public int friend_request_limit;
	public int change_bgcolor1_item_id;
	public int change_bgcolor2_item_id;
	public int reward_video_ruby;
	public int reward_video_max_trade;
	public int reward_video_max_bingo;
	public int reward_video_max_box;
	public int reward_video_max_trip;
	public int change_trade_ruby;
	public int chara_quest_hidden_time_sec;
	public int adv2_item_time_limit_min;
	public int adv2_time_min;
	public int adv2_time_max;
	public int event_unlock_lv;
	public int dinner_unlock_lv;
	public int room_unlock_lv;
	public int adv2_unlock_lv;
	public int dinner_xp_bonus;
	/**
	 * rain_time is the only long field, so it can hold values beyond the int range that bounds
	 * every other numeric field here.
	 */
	public long rain_time;
	public int cross_promo_deco_id;
	public int specialpack1_start_lv;
	public int specialpack1_limit_time;
	public int ev2_help_ruby_max;
	public int ev2_reward_video_max;
	public int specialpack2_start_lv;
	public int specialpack2_limit_time;
	public int specialpack3_start_lv;
	public int specialpack3_limit_time;
	public int idfa_video_dialog_open_interval;
	public int first_buy_reward_deco_id;
	public int first_buy_reward_lv_max;
	public int function_dashboard_level;
	public int expansion_shop_unlock_lv;
	public int explore_icon_enable;
}
