package com.quatera.moo.api.news.model;

/**
 * Built by News from the Last-Modified header of the news page, not parsed from a body.
 */
public class NewsRes {
    /**
     * Last-Modified time in milliseconds since the epoch.
     */
    public long last_update;

    @Override
    public String toString() {
        return "NewsRes{last_update=" + last_update + '}';
    }
}
