package com.quatera.moo.api.mailbox.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * The coupons are granted from the request's saved data; a success only confirms the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MailReadRes extends ApiResponse {
}
