package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The player's progress in the current event (id); a new event id starts a new EventData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventData {
    public String id;
    /** Event type sent with the save; the update request sets it to 0. */
    public int type;
    public int progress;
    /** The highest goal reached. */
    public int completed_goal;
    public boolean isDisplayed;
}
