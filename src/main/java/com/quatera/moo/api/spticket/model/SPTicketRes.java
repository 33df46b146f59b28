/*
 * Reply carrying one SPTicketData entry per ticket item, beside the common response fields.
 */
package com.quatera.moo.api.spticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SPTicketRes extends ApiResponse {
    public SPTicketData[] spTickets;
}
