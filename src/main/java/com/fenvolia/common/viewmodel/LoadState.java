/*
 * Each state sets only the field it needs and leaves the other null: Loading has neither, Loaded
 * only data, Failed only message. The constructor is package-private, so these three nested final
 * classes are the only states outside this package.
 */
package com.fenvolia.common.viewmodel;

/**
 * One state of a list load: Loading, Loaded with the items, or Failed with a message.
 */
public abstract class LoadState<T> {
    private final T data;
    private final String message;

    LoadState(T data, String message) {
        this.data = data;
        this.message = message;
    }

    public final T getData() {
        return this.data;
    }

    public final String getMessage() {
        return this.message;
    }

    public static final class Loading<T> extends LoadState<T> {
        public Loading() {
            super(null, null);
        }
    }

    public static final class Loaded<T> extends LoadState<T> {
        public Loaded(T data) {
            super(data, null);
        }
    }

    public static final class Failed<T> extends LoadState<T> {
        public Failed(String message) {
            super(null, message);
        }
    }
}
