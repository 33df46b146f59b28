package com.quatera.moo.api.spticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * The exchange is applied from the request's saved data; a success only confirms it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SPTicketConsumeRes extends ApiResponse {
}
