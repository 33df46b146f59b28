package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The player's state in the current ranking event (id).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingEventData {
    public String id;
    public int point;
    /** Set when point changed since it was last sent. */
    public boolean pointChanged;
    public int current_milestone;
    public int current_milestone_progress;
    /** Last milestone cleared, 0 for none. */
    public int reachedMilestone;
    /** Position of the event character on the milestone path, -1 before the start. */
    public int moominIndex = -1;
    /** 0 running; 1 to 4 the stages after its end that RankingEventManager sets. */
    public int status;
}
