package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Where the island quest stands: a NyoroIslandQuestPhase.PhaseType phaseId and a PhaseState
 * stateId. Both start at 0, not begun and ready.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroIslandQuestData {
    public int phase_type;
    public int phase_state;
}
