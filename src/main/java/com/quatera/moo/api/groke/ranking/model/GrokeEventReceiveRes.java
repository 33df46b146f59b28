package com.quatera.moo.api.groke.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * The reward itself arrives through the mailbox; a success only confirms the claim.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeEventReceiveRes extends ApiResponse {
}
