package com.quatera.moo.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of a failed call. code is the server's error code as a string (see ApiConstants); it stays
 * null when the body could not be read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorRes {
    public String code;

    @Override
    public String toString() {
        return "ErrorRes{code='" + code + "'}";
    }
}
