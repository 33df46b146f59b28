package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Recycling progress carried over below one whole ticket.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecycleData {
    public int recycle_percentage;
}
