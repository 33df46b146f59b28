/*
 * Reply to GardenLayoutListReq with the saved layouts, whose tile data is still deflated.
 */
package com.quatera.moo.api.gardenlayout.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GardenLayoutListRes extends ApiResponse {
    public GardenLayout[] layouts;
}
