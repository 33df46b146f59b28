package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.entity.CoreData;

/**
 * The server's core data; callers take only the ruby balances from it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RubyInfoRes extends ApiResponse {
    public CoreData coreData;
}
