package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * When the news page was last shown, and the last-modified stamp of the page shown then.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsData {
    public long last_show;
    public long last_modified;
}
