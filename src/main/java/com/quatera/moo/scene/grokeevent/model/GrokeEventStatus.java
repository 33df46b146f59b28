package com.quatera.moo.scene.grokeevent.model;

/**
 * Phases of the event in time order; see GrokeEventManager.calcGrokeEventStatus.
 */
public enum GrokeEventStatus {
    /** No event, or before its announcement / after its results. */
    NONE,
    /** Announced, not started. */
    INFO,
    /** Running. */
    EVENT,
    /** Ended, ranking being totalled. */
    TOTALING,
    /** Results published. */
    RESULT
}
