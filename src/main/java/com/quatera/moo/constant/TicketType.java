/*
 * Maps numeric ticket ids to ticket kinds, each tied to an ApiDetail.Type.
 */
package com.quatera.moo.constant;

import com.quatera.moo.entity.ApiDetail;

public enum TicketType {
    roulette(ApiDetail.Type.ROULETTE_TICKET, 1);

    public final ApiDetail.Type api;
    private final int id;

    TicketType(ApiDetail.Type api, int id) {
        this.api = api;
        this.id = id;
    }

    /**
     * Linear search by id; an unknown id returns null, so callers must check.
     */
    public static TicketType valueOf(int id) {
        for (TicketType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
