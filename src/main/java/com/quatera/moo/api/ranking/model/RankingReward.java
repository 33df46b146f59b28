package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One reward for the ranks down to border. Several entries with the same border make up one
 * reward set. presentCode is an id sent as a string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingReward {
    public int border;
    public int presentType;
    public String presentCode;
    public int value;

    @Override
    public String toString() {
        return "RankingReward{border=" + border + ", presentType=" + presentType + ", presentCode='" + presentCode + "', value=" + value + '}';
    }
}
