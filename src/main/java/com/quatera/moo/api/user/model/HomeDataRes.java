package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeDataRes extends ApiResponse {
    /**
     * Deflated home data JSON. It inflates to an empty string when the server holds none yet.
     */
    public byte[] homeData;
}
