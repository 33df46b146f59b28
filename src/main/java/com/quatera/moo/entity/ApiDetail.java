/*
 * Immutable value that pairs an ApiDetail.Type with an integer amount and the ApiCause it is tied
 * to.
 */
package com.quatera.moo.entity;

import com.quatera.moo.framework.ApiCause;

public class ApiDetail {
    public enum Type {
        XP, SHELL, RUBY, ROULETTE_TICKET, SQUARE_DECO_TICKET
    }

    final public Type type;
    final public int value;
    final public ApiCause apiCause;
    public ApiDetail(Type type, int value, ApiCause apiCause) {
        this.type = type;
        this.value = value;
        this.apiCause = apiCause;
    }
}
