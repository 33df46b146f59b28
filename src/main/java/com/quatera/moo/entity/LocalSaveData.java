/*
 * A save record that Jackson reads and writes, holding public fields: ids, timestamps, settings,
 * purchase receipts, one-shot flags and the selected deco search filters. The only logic here is
 * idfaOpenAfterOneDay, which compares a stored timestamp with an interval taken from the shared
 * SettingHolder singleton.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.SettingHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys in the JSON that have no matching field are skipped, so deserialization does not fail on
 * them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalSaveData {
    public String uuid;
    public String code;
    public long created_time;
    public long last_charge;
    public long ruby_last_charged;
    public SettingData setting_data = new SettingData();

    /**
     * 購入済みレシートIDリスト
     */
    public List<Receipt> receipts = new ArrayList<>();

    public boolean isPlayedOpeningMovie;

    public long last_cache_rewarded_video;

    public long last_open_idfa_denied_dialog;

    public long name_change_alerted;

    public boolean user_data_delete;

    public int deco_oder_by_search_value;
    public int deco_new_search_value;
    public int deco_limited_search_value;
    public int deco_bg_only_type_search_value;
    public int deco_land_effect_search_value;
    public int deco_size_search_value;
    public int deco_animation_search_value;
    /**
     * Starts as Lang.NONE until a language is chosen and written here.
     */
    public Lang language = Lang.NONE;

    /**
     * Returns true if the dialog time was never recorded (0) or if at least the configured
     * interval has passed since then, in milliseconds from System.currentTimeMillis. For example,
     * with a stored time of 1000, a current time of 5000 and an interval of 3000, the elapsed 4000
     * is at least 3000, so the result is true. The interval comes from the setting and is not
     * fixed to a day.
     */
    public boolean idfaOpenAfterOneDay() {
        if (last_open_idfa_denied_dialog == 0) return true;
        return (System.currentTimeMillis() - last_open_idfa_denied_dialog) >= SettingHolder.INSTANCE.getSetting().idfa_video_dialog_open_interval;
    }

    @Override
    public String toString() {
        return "LocalSaveData{" +
                "uuid='" + uuid + '\'' +
                ", code='" + code + '\'' +
                ", created_time=" + created_time +
                ", last_charge=" + last_charge +
                ", ruby_last_charged=" + ruby_last_charged +
                ", setting_data=" + setting_data +
                ", receipts=" + receipts +
                ", isPlayedOpeningMovie=" + isPlayedOpeningMovie +
                ", last_cache_rewarded_video=" + last_cache_rewarded_video +
                ", last_open_idfa_denied_dialog=" + last_open_idfa_denied_dialog +
                ", name_change_alerted=" + name_change_alerted +
                ", user_data_delete=" + user_data_delete +
                ", deco_oder_by_search_value=" + deco_oder_by_search_value +
                ", deco_new_search_value=" + deco_new_search_value +
                ", deco_limited_search_value=" + deco_limited_search_value +
                ", deco_bg_only_type_search_value=" + deco_bg_only_type_search_value +
                ", deco_land_effect_search_value=" + deco_land_effect_search_value +
                ", deco_size_search_value=" + deco_size_search_value +
                ", deco_animation_search_value=" + deco_animation_search_value +
                '}';
    }
}
