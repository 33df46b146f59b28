package com.quatera.moo.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Ids of the stories (tutorials) during which the game keeps the player from the purchase screen
 * (its layer takes the taps, or it leads the player step by step). While one of them is under way
 * (progress between 0 and 100) a purchase is held back. A story that waits while the player plays
 * on (23, at 1 until the house is first entered) is not one of them.
 */
public class StoryId {
    private static final List<Integer> STORY_ID_LIST = Collections.unmodifiableList(Arrays.asList(
            2, 6, 16, 18, 19, 20, 21, 24, 25, 28, 29, 31, 32, 33, 34, 101, 102, 103, 104, 107));

    private StoryId() {
    }

    public static List<Integer> getStoryIdList() {
        return STORY_ID_LIST;
    }
}
