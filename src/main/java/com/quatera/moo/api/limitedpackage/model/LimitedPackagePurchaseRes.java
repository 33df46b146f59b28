package com.quatera.moo.api.limitedpackage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * The package contents are granted from the request's saved data; a success only confirms it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedPackagePurchaseRes extends ApiResponse {
}
