/*
 * Plain record of one video-watch event, made of four int fields and the long eventAt, with a
 * toString that lists all five for logging.
 */
package com.quatera.moo.entity;

public class VideoWatchHistory {
    public int watchType;
    public int eventType;
    public long eventAt;
    public int media;
    public int level;

    @Override
    public String toString() {
        return "VideoWatchHistory{" +
                "watchType=" + watchType +
                ", eventType=" + eventType +
                ", eventAt=" + eventAt +
                ", media=" + media +
                ", level=" + level +
                '}';
    }
}
