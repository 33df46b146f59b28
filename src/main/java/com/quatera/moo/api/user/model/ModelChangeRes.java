package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * Reply of the model-change calls: the account code and device id after a transfer, the token that
 * was issued and the token status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelChangeRes extends ApiResponse {
    public String code;
    public String uuid;
    public String token;
    public int tokenStatus;
}
