package com.quatera.moo.api.loginbonus.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * The bonus is granted from the request's saved data; a success only confirms it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginBonusReceiveRes extends ApiResponse {
}
