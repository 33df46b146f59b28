package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The player's switches on this device: sound, music and the three kinds of local notification.
 * All are on in a new save.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingData {
    public boolean bgm = true;
    public boolean se = true;
    public boolean finish_notification = true;
    public boolean start_notification = true;
    public boolean event_notification = true;

    @Override
    public String toString() {
        return "SettingData{" +
                "bgm=" + bgm +
                ", se=" + se +
                ", finish_notification=" + finish_notification +
                ", start_notification=" + start_notification +
                ", event_notification=" + event_notification +
                '}';
    }
}
