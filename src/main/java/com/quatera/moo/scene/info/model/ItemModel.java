/*
 * A minimal optional value nested in ItemModel: of wraps a value, or returns the shared EMPTY
 * instance for null, and getOrElse yields the fallback when empty.
 */
package com.quatera.moo.scene.info.model;

public class ItemModel {
    public static class Option<T> {

        private final static Option EMPTY = new Option(null);
        private final T t;
        private final boolean empty;

        private Option(T t) {
            this.t = t;
            this.empty = (t == null);

        }

        public static <I> Option<I> of(I i) {
            return (i == null) ? EMPTY : new Option<>(i);
        }

        @SuppressWarnings("unchecked")
        public static <I> Option<I> empty() {
            return EMPTY;
        }

        public boolean isEmpty() {
            return empty;
        }

        public T getOrElse(T value) {
            return (empty) ? value : t;
        }
    }
}
