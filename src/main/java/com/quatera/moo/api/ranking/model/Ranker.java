/*
 * One ranking row, used by both the ranking event and groke event replies and extended by
 * BorderRanker.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One row of a ranking.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ranker {
    /**
     * May repeat across rows, as BorderRanker notes for border rows.
     */
    public int rank;
    /**
     * The ranked user's code, alongside the display name and icon id.
     */
    public String code;
    public String name;
    public int point;
    public int iconId;

    @Override
    public String toString() {
        return "Ranker{rank=" + rank + ", code='" + code + "', name='" + name + "', point=" + point + ", iconId=" + iconId + '}';
    }
}
