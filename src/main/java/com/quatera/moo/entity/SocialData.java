package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

/**
 * Friend requests: codes of the requests already seen, and the requests sent today.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialData {
    public Set<String> displayedRequests = new HashSet<>();
    public int sendRequestCount;
    /** When the last request was sent, in ms. */
    public long lastSendRequest;
}
