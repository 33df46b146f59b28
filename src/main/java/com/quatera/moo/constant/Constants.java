package com.quatera.moo.constant;

import java.nio.charset.Charset;

/**
 * Fixed values of the game.
 */
public class Constants {
    /** Highest player level. */
    public static final int MAX_LV = 100;

    /** Level from which the layout mode is offered. */
    public static final int LAYOUT_MODE_LV = 10;

    /** Levels at which the player is asked for a review; the last one is the final ask. */
    public static final int[] REVIEW_REQUEST_LEVEL = {8, 15, 25};

    /** AES key (16 bytes) of the local save file. */
    public static final byte[] LOCAL_SAVE_KEY = "MOO-LocalSaveKey".getBytes(Charset.forName("UTF-8"));

    private Constants() {
    }

    /**
     * Background music tracks with their length in seconds, which BgmManager uses to fade a track
     * in and out.
     */
    public enum Bgm {
        TITLE("title", 60f),
        HOME("home", 120f),
        HOME2("home2", 120f),
        EVENT("event", 90f),
        CREATE("create", 60f),
        CREATE_END("create_end", 10f);

        public final String fileName;
        public final float playTime;

        Bgm(String fileName, float playTime) {
            this.fileName = fileName;
            this.playTime = playTime;
        }

        /**
         * Length of the track with this file name. A track not listed here gets no fade-out: its
         * length counts as unbounded.
         */
        public static float getPlayTime(String fileName) {
            for (Bgm bgm : values()) {
                if (bgm.fileName.equals(fileName)) {
                    return bgm.playTime;
                }
            }
            return Float.MAX_VALUE;
        }
    }

    /**
     * Keys of UserData.count_limited_reward_video_datas.
     */
    public static class CountLimitedRewardVideoKey {
        public static final Integer TICKET_TRADE_UPDATE_KEY = 1;
        public static final Integer MISTERY_BOX_OVER_OPEN_LIMIT_KEY = 2;
        public static final Integer TRAVEL_RELOAD_DEST_KEY = 3;
        public static final Integer BINGO_QUEST_RELOAD = 4;

        private CountLimitedRewardVideoKey() {
        }
    }

    /**
     * Keys of UserData.groke_limited_reward_video_datas.
     */
    public static class GrokeLimitedRewardVideoKey {
        public static final Integer GROKE_EVENT_HELP_KEY = 1;

        private GrokeLimitedRewardVideoKey() {
        }
    }

    /**
     * Codes of a VideoWatchHistory sent to the server.
     */
    public static class VideoHistoryConstants {
        private VideoHistoryConstants() {
        }

        /** Where in the game the video was played (VideoWatchHistory.watchType). */
        public enum Placement {
            FARM_RUBY(1),
            TICKET_TRADE_UPDATE(2),
            MISTERY_BOX_OVER_OPEN_LIMIT(3),
            TRAVEL_RELOAD_DEST(4),
            GROKE_EVENT_HELP(5),
            BINGO_QUEST_RELOAD(6);

            public final int placementId;

            Placement(int placementId) {
                this.placementId = placementId;
            }
        }

        /** Which ad network played it (VideoWatchHistory.media); INVALID when none can. */
        public enum MediaType {
            MEDIA_TYPE_INVALID(0),
            MEDIA_TYPE_ADMOB(1);

            public final int mediaTypeId;

            MediaType(int mediaTypeId) {
                this.mediaTypeId = mediaTypeId;
            }
        }

        /** Start or end of the play (VideoWatchHistory.eventType). */
        public enum EventType {
            START(1),
            FINISH(2);

            public final int eventTypeId;

            EventType(int eventTypeId) {
                this.eventTypeId = eventTypeId;
            }
        }
    }
}
