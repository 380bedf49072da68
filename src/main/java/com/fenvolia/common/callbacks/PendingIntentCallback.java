/*
 * A callback the caller implements; its one method combines both arguments into TResult.
 */
package com.fenvolia.common.callbacks;

/**
 * Makes a result (e.g. a PendingIntent) from two inputs.
 */
public interface PendingIntentCallback<T1, T2, TResult> {
    TResult call(T1 first, T2 second);
}
