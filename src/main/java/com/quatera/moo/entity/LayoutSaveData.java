package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

/**
 * Saved-layout slots (frames) the player has opened.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LayoutSaveData {
    public Set<Integer> unlocked_frame_ids = new HashSet<>();
}
