/*
 * Response model for the home call, which Jackson reads while skipping unknown JSON keys. It
 * carries the user's id, name and level plus the naming alert values, and every nested field gets
 * a non-null default.
 */
package com.quatera.moo.api.home;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeRes extends ApiResponse {
    public User user;
    public NamingAlert naming_alert;

    /**
     * Both nested objects are created up front so toString can read their fields even when the
     * JSON omits user or naming_alert.
     */
    public HomeRes() {
        this.user = new User();
        this.naming_alert = new NamingAlert();
    }

    @Override
    public String toString() {
        // Unlike the limited package responses, the inherited session id and crypto key are not
        // printed here.
        return "HomeRes{"
                + " user: { client_id:" + user.client_id + ", name:" + user.name + ", level:" + user.level + " }"
                + " naming_alert: { cooldown_seconds:" + naming_alert.cooldown_seconds + ", changeabled_at:" + naming_alert.changeabled_at + ", alerted:" + naming_alert.alerted
                + " } }";
    }

    public class User {
        public String client_id;
        public String name;
        public int level;

        public User() {
            this.client_id = "";
            this.name = "";
            this.level = 0;
        }
    }

    public class NamingAlert {
        // クールダウン残り時間(秒)
        public int cooldown_seconds;
        // 次回クールダウンが解除される時間
        public int changeabled_at;
        // アラートを表示すべきか否か
        public int alerted;

        public NamingAlert() {
            cooldown_seconds = 0;
            changeabled_at = 0;
            alerted = 0;
        }
    }
}
