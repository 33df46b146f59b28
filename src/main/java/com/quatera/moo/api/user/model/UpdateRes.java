package com.quatera.moo.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Mailbox;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateRes extends ApiResponse {
    /**
     * The whole mailbox as it stands after the save; it replaces the local list.
     */
    public Mailbox[] mailList;
}
