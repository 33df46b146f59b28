package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Plays of one count-limited reward video: how many since the day of lastReloadDate (ms), and the
 * app version then.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountLimitedRewardVideoData {
    public int playCount;
    public long lastReloadDate;
    public String lastReloadVersion;
}
