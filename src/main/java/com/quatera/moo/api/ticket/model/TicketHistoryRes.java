/*
 * Reply for TicketHistory: an ApiResponse carrying an array of TicketHistoryData, ignoring unknown
 * JSON fields; toString prints the array's entries, or null.
 */
package com.quatera.moo.api.ticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketHistoryRes extends ApiResponse {
    public TicketHistoryData[] histories;

    @Override public String toString() {
        return "TicketHistoryRes{" +
                "histories=" + Arrays.toString(histories) +
                '}';
    }
}
