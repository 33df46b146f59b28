package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A transfer token issued for the current account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenRes {
    public String token;
}
