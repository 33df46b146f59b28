package com.quatera.moo.api.event.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One milestone of an event: reaching goal progress grants rewardValue of the reward. rewardItem
 * is an item id sent as a string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Goal {
    public int goal;
    public int rewardType;
    public String rewardItem;
    public int rewardValue;

    @Override
    public String toString() {
        return "Goal{goal=" + goal + ", rewardType=" + rewardType + ", rewardItem='" + rewardItem + "', rewardValue=" + rewardValue + '}';
    }
}
