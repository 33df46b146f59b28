package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's state in the current groke event. The per-event values are reset when
 * current_groke_event changes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventData {
    /** Id of the event these values belong to; never null. */
    public String current_groke_event = "";
    /** Travel slot the groke appears in, or -1 for none. */
    public int appearing_travel_slot_id = -1;
    /** Highest milestone whose reward was received. */
    public int received_milestone_value;
    public boolean has_shown_result;
    /** Help requests already seen: user code to what that user asked for. */
    public Map<String, HelpingSlotData> known_groke_helping = new HashMap<>();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HelpingSlotData {
        public long appearance_id;
        public List<Integer> slot_ids = new ArrayList<>();
    }
}
