/*
 * Two saved values for the inbox: whether its current state has been checked, and the last known
 * count of server coupons.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InboxMetaData {

    public boolean has_checked_current_inbox_state = false;

    public int known_server_coupon_count = 0;
}
