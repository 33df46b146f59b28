package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * Carries only the rotated session id and crypto key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayoutDeleteRes extends ApiResponse {
}
