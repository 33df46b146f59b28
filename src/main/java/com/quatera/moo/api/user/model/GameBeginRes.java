package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;

/**
 * The new user's public code and device id, kept in the local save data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameBeginRes extends ApiResponse {
    public String code;
    public String uuid;

    /**
     * GameBegin runs without a session, so cryptoKey may be absent and is not printed.
     */
    @Override
    public String toString() {
        return "GameBeginRes{code='" + code + "', uuid='" + uuid + "'}";
    }
}
