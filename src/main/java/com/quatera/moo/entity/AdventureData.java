package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Adventure progress per spot, keyed by Adventure id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdventureData {
    public Map<Integer, AdventureSpotData> spots = new HashMap<>();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdventureSpotData {
        /** A SpotState value. */
        public int state;
        /** When the adventure began, in ms. */
        public long start;
        /** Shell and ruby spent on the spot to shorten it. */
        public int shell;
        public int ruby;
    }
}
