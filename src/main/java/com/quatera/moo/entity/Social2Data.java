package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Following and recommended users.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Social2Data {
    /** Codes of the recommended users, and until when (ms) the server holds them. */
    public List<String> recommended_ids = new ArrayList<>();
    public long expiration_date;
    public boolean recommended_users_are_updated;
    /** Codes of followers newer than last_followed_time, in the order they came. */
    public List<String> new_follower_ids = new ArrayList<>();
    public long last_followed_time;
    /** Follows made on the day of last_follow_time. */
    public int follow_count_per_day;
    public long last_follow_time;
    public boolean has_seen_someones_valley;
    public boolean has_followed_someone;
}
