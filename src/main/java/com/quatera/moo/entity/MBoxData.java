/*
 * A Jackson-mapped record of box state: open date and count, a map from a string key to friend
 * entries with a display time window, and one recommended entry. MboxFriend extends MboxDetail, so
 * each friend entry also carries the code, rarity and position fields.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MBoxData {
    public int open_date;
    public int open_count;
    /**
     * Maps a string key to a friend entry; Jackson builds each value as an MboxFriend.
     */
    public Map<String, MboxFriend> friend_visible = new HashMap<>();
    public int mbox_osusume_date;
    public boolean mbox_osusume_show;
    public int old_table_type;
    public MboxDetail mbox_osusume;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MboxFriend extends MboxDetail {
        public long start_time;
        public long end_time;
        public boolean show;

        /**
         * The no-argument constructor lets Jackson create instances during deserialization.
         */
        public MboxFriend() {
        }

        public MboxFriend(String code) {
            super(code);
        }

        @Override
        public String toString() {
            return "MboxFriend{" +
                    "code=" + code +
                    ", rare=" + rare +
                    ", start_time=" + start_time +
                    ", end_time=" + end_time +
                    ", position=" + position +
                    '}';
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MboxDetail {
        public String code;
        public int rare;
        public int position;

        public MboxDetail() {
        }

        public MboxDetail(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "MboxDetail{" +
                    "code=" + code +
                    ", rare=" + rare +
                    ", position=" + position +
                    '}';
        }
    }

    /**
     * The log labels differ from the field names: friend_visible prints as next_visible and
     * mbox_osusume prints as mbox_osusume_reward, so search logs for those labels.
     */
    @Override
    public String toString() {
        return "MBoxData{" +
                "open_date=" + open_date +
                ", open_count=" + open_count +
                ", next_visible=" + friend_visible +
                ", mbox_osusume_date=" + mbox_osusume_date +
                ", mbox_osusume_reward=" + mbox_osusume +
                '}';
    }
}
