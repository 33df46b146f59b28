package com.quatera.moo.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * The current ruby sale. SessionData starts with an empty one, whose zero dates mean no sale.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleRes extends ApiResponse {
    public int saleId;
    /**
     * Ruby product ids on sale.
     */
    public String[] productIdList;
    /**
     * Seconds since the epoch.
     */
    public long startDate;
    public long endDate;
}
