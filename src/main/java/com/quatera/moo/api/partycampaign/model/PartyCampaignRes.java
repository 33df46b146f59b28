package com.quatera.moo.api.partycampaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * The party campaign running now. Dates are in seconds; a start or end of 0 means there is none.
 * rate is the percentage by which party costs and durations shrink.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartyCampaignRes extends ApiResponse {
  public long startDate;
  public long endDate;
  public int rate;

  @Override
  public String toString() {
    return "PartyCampaignRes{" +
            "startDate=" + startDate +
            ", endDate=" + endDate +
            ", rate=" + rate +
            '}';
  }
}
