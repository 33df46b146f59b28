/*
 * Minimal optional value used by the level-up rewards. of() wraps a value or maps null to one
 * shared empty instance, get() throws NoSuchElementException when empty, and map() carries
 * emptiness through to its result.
 */
package com.quatera.moo.scene.levelup.model;

import java.util.NoSuchElementException;

class Option<T> {
    private static final Option<?> EMPTY = new Option<Object>();

    private final T t;
    private final boolean empty;

    private Option(T t) {
        this.t = t;
        this.empty = false;
    }

    private Option() {
        this.t = null;
        this.empty = true;
    }

    boolean isEmpty() {
        return empty;
    }

    T get() throws NoSuchElementException {
        if (empty) {
            throw new NoSuchElementException("there is no element");
        }
        return t;
    }

    <U> Option<? extends U> map(Function<? super T, ? extends U> mapper) {
        if (empty) {
            return empty();
        } else {
            return Option.of(mapper.apply(t));
        }
    }

    static<U> Option<U> empty() {
        // The shared empty instance holds no T, so the unchecked cast never hands out a value of
        // the wrong type; get() throws before any value is read.
        @SuppressWarnings("unchecked")
        Option<U> t = (Option<U>) EMPTY;
        return t;
    }

    static <U> Option<U> of(U u) {
        if (u == null) {
            return Option.empty();
        }

        return new Option<U>(u);
    }

    interface Function<I, O> {
        O apply(I instance);
    }
}
