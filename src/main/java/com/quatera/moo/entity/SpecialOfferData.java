package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Special offer display times in ms: start_showing is 0 while no offer is shown; the next offer
 * may come interval after end_showing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialOfferData {
    public long start_showing;
    public long end_showing;
    public long interval;
}
