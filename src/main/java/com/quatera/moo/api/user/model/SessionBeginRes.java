package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * The first session id and crypto key of a session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionBeginRes extends ApiResponse {
}
