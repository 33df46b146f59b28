package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Plays of a reward video limited per event boss: the count, and the event and boss appearance
 * it was counted for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeLimitedRewardVideoData {
    public int play_count;
    public String groke_event_id = "";
    public long appearance_id;
}
